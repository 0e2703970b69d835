package fendato.report.design;

import fendato.report.XSessionManager;
import fendato.uql.builder.XBuildView;

import java.util.Enumeration;

/**
 * This class provides runtime support for the report designer.
 *
 */
public abstract class DesignRuntime {
	/**
	 * Get the current design runtime instance.
	 */
	public static DesignRuntime getRuntime() {
		// Null until setRuntime() has been called.
		return runtime;
	}

	/**
	 * Set the current design runtime instance.
	 */
	public static void setRuntime(DesignRuntime rt) {
		runtime = rt;
	}

	public abstract void restart();
	public abstract XSessionManager getSessionManager();
	public abstract XBuildView getBuilder();
	public abstract void setStatus(String str);
	public abstract void setEnabled();

	/**
	 * Returns null unless a subclass overrides it.
	 */
	public Enumeration getRepletNames() {
		return null;
	}

	public abstract void setSelected(Object sel, boolean state);
	public abstract boolean isSelected(Object sel);
	static DesignRuntime runtime;
}
