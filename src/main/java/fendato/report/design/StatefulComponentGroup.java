package fendato.report.design;

import fendato.util.Catalog;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Vector;

/**
 * Stateful Component Group may contains a group of components. It
 * differentiates the brightness of the components as its status changes.
 * When the status is EQUAL_STATE, the components are more lighter.
 * Otherwise, the components are more darker.
 */
public class StatefulComponentGroup {
	public static final int EQUAL_STATE = 1;
	public static final int NOT_EQUAL_STATE = 2;
	
	/** Create a component group	
	 *
	 * @param name the name of the group
	 */
	public StatefulComponentGroup(String name) {
		this.name = name;
	}
	
	/** Set the name of the group
	 * @param name the name of the group
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/** Get the name of the group
	 *
	 * @return the name of the group
	 */
	public String getName() {
		return this.name;
	}

	/** Add a component to this group
	 * 
	 * @param comp a component
	 */
	public void addComponent(Component comp) {
		if(comp == null)
			return;
		
		components.add(comp);
	}
	
	public void setComponent(int idx, Component comp) {
		// A null component is ignored before the index is checked, so a bad index with null does
		// not throw.
		if(comp == null)
			return;
			
		if(idx < 0 || idx >= components.size())
			throw new IndexOutOfBoundsException(Catalog.getCatalog().
				getString("Index out of bounds."));
		
		components.set(idx, comp);
	}

	/** Remove a component
	 *
	 * @param idx the zero-based index of the component
	 */
	public void removeComponent(int idx) {
		if(idx < 0 || idx >= components.size())
			throw new IndexOutOfBoundsException(Catalog.getCatalog().
				getString("Index out of bounds."));
		
		components.remove(idx);
	}
	
	/** Remove all components */
	public void removeAllComponents() {
		components.clear();
	}
	
	/** Get a component
	 *
	 * @param idx the zero-based index of the component
	 */
	public Component getComponent(int idx) {
		if(idx < 0 || idx >= components.size())
			throw new IndexOutOfBoundsException(Catalog.getCatalog().
				getString("Index out of bounds."));
		
		return (Component) components.get(idx);
	}
	
	/** Get the number of the components */
	public int getComponentCount() {
		return components.size();
	}
	
	/** Qualify whether a component is contained in this group */
	public boolean containsComponent(Component comp) {
		if(comp == null)
			return false;
		
		return components.contains(comp);
	}
	
	public void setState(int state) {
		if(state != NOT_EQUAL_STATE && state != EQUAL_STATE)
			throw new IllegalArgumentException(Catalog.getCatalog().
				getString("Invalid state."));
		
		if(this.state == state)
			return;
			
		this.state = state;

		// Only a change of state reaches here, so each change shifts red and green once, by 25.
		// Components added later keep their colour until the next change.
		if(this.state == EQUAL_STATE) {
			for(int i = 0; i < components.size(); i++)
				brightenComponent((Component) components.get(i));
		}
		else {
			for(int i = 0; i < components.size(); i++)
				darkenComponent((Component) components.get(i));
		}
	}
	
	public int getState() {
		return this.state;
	}
	
	protected void brightenComponent(Component comp) {
		Color c = comp.getBackground();
		int red, green, blue;

		// Red and green are raised by 25 and capped at 255, and blue is kept. Clamping makes it
		// lossy: red 240 becomes 255, and darkening then gives 230, not 240.
		red = (c.getRed() + 25 > 255) ? 255 : c.getRed() + 25;
		green = (c.getGreen() + 25 > 255) ? 255 : c.getGreen() + 25;
		blue = c.getBlue();
		comp.setBackground(new Color(red, green, blue));
	}
	
	protected void darkenComponent(Component comp) {
		Color c = comp.getBackground();
		int red, green, blue;
		
		// Red and green are lowered by 25 and floored at 0, and blue is kept. Red 10 becomes 0,
		// and brightening then gives 25.
		red = (c.getRed() < 25) ? 0 : c.getRed() - 25;
		green = (c.getGreen() < 25) ? 0 : c.getGreen() - 25;
		blue = c.getBlue();

		comp.setBackground(new Color(red, green, blue));
	}

	protected void addDefaultEqualStateConverter() {
		// The flag is set under the lock, so the listener is attached at most once even if several
		// threads call this.
		synchronized(this) {
			if(this.converterSetted)
				return;
			else
				this.converterSetted = true;
		}

		FocusListener fl = new FocusListener() {
			public void focusGained(FocusEvent e) {
				setState(StatefulComponentGroup.EQUAL_STATE);
			}

			// Losing focus leaves the state unchanged, so these listeners never return the group
			// to NOT_EQUAL_STATE.
			public void focusLost(FocusEvent e) {
			}
		};
		
		// Only components present now get the listener. Components added afterwards get none, and
		// later calls return early.
		for(int i = 0; i < components.size(); i++)
			((Component) components.get(i)).addFocusListener(fl);
	}
	
	protected String name = null;
	protected int state = EQUAL_STATE;
	protected Vector components = new Vector();
	protected boolean converterSetted = false;
}
