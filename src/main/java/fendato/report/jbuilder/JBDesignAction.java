package fendato.report.jbuilder;

import fendato.report.design.action.DesignAction;
import fendato.report.ReportLog;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.Action;

/**
 * Wraps a DesignAction as a Swing Action. One wrapper per DesignAction class is kept in actions.
 */
public class JBDesignAction implements Action {
	/**
	 * Create a new instance.
	 */
	protected JBDesignAction(Class cls) {
		super();

		try {
			// The DesignAction class needs an accessible no-argument constructor.
			action = (DesignAction) cls.newInstance();
		}
		catch(Exception ex) {
			ReportLog.print(ex);
		}

        // The key is the created action's class, the same key getActionInstance looks up.
        synchronized (actions) {
            actions.put(action.getClass(), this);
        }
	}

	/**
	 * Get property value.
	 */
	public Object getValue(String name) {
		// values is static, so a property put on any instance is seen by all of them.
		return values.get(name);
    }

	/**
	 * Put a property value.
	 */
	public void putValue(String name, Object o) {
		values.put(name, o);
    }

	/**
	 * Set the enabled state of this object.
	 */
	public void setEnabled(boolean state) {
		this.enabled = state;
    }

    /**
     * Get the enabled state of this object.
     */
	public boolean isEnabled() {
		// Enabled only when both this wrapper and the wrapped action are enabled.
		return enabled && action.isEnabled();
    }

	/**
	 * Add property change listener.
	 * DesignAction do not support property change listener.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
	}

	/**
	 * Remove property change listener.
	 * DesignAction do not support property change listener.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
    }

	/**
	 * Action performed.
	 */
	public void actionPerformed(ActionEvent evt) {
		action.actionPerformed(evt);
	}

	/**
	 * Get the wrapped design action.
	 */
	public DesignAction getDesignAction() {
	    return action;
    }

	public String getName() {
	    return action.getLabel();
	}

	public static JBDesignAction getActionInstance(Class cls)
		throws Exception {
		// Lookup and creation share one lock, so concurrent callers for a class get the same
		// instance.
		synchronized (actions) {
		JBDesignAction act = (JBDesignAction)
    	    actions.get(cls);

		if(act == null) act = new JBDesignAction(cls);

	    return act;
	    }
    }

    private static Hashtable actions = new Hashtable();
	// private properties:
	private static Hashtable values = new Hashtable();
	private boolean enabled = true;
	protected DesignAction action;
}
