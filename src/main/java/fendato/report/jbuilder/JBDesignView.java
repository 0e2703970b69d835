package fendato.report.jbuilder;

import com.borland.primetime.actions.DelegateAction;
import com.borland.primetime.actions.DelegateHandler;

import fendato.report.design.BeanDesignView;
import fendato.report.design.DesignView;

import javax.swing.Action;

/**
 * A design view that also acts as the JBuilder DelegateHandler, resolving delegate actions to
 * Swing actions.
 */
public interface JBDesignView extends DesignView, BeanDesignView, DelegateHandler {
	/**
	 * Put an action into this DelegateHandler. This can be called from DesignAction.
	 * @param daction the delegate action to bind.
	 * @param action the action to be called.
	 */
	public void putAction(DelegateAction daction, Action action);
}
