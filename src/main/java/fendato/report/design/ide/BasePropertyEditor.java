/*
 * Maps a fixed list of option values to display names for a Java Beans property editor. The two
 * arrays are matched by index, so the name at position i shows the option at position i. getAsText
 * turns the current value into its name, setAsText turns a typed name back into an option, and
 * getTags offers the names as the choice list.
 */
package fendato.report.design.ide;

import java.beans.PropertyEditorSupport;

/**
 * Base property editor mapping a fixed set of option values to display names.
 *
 */
public class BasePropertyEditor extends PropertyEditorSupport
{
	public BasePropertyEditor(String[] styleNames, Object[] styleOptions) {
	    super();

	    this.styleNames = styleNames;
	    this.styleOptions = styleOptions;
	}

	/**
	 * Resolves the value to a name. An empty String, or one with any non-digit character, is shown
	 * unchanged. A digit-only String such as "2" is parsed to Integer 2 and matched like an
	 * Integer. A value with no match gives an empty string.
	 */
	public String getAsText() {
		Object value = getValue();

		if(value instanceof String) {
			String svalue = (String) value;
			int len = svalue.length();

			//If not int, display original string without translation.
			if(len == 0) {
				return svalue;
			}

			for(int i = 0; i < svalue.length(); i++) {
				if(!Character.isDigit(svalue.charAt(i))) {
					return svalue;
				}
			}
		}

		for(int i = 0; i < styleOptions.length; i++) {
			if((value instanceof String &&
			    styleOptions[i].equals(new Integer((String) value))) ||
			   (value instanceof Integer &&
			    styleOptions[i].equals(value))) {
				return styleNames[i];
			}
		}

		return "";
	}

	/**
	 * Names are matched ignoring case, and text that matches no name leaves the value unchanged.
	 */
	public void setAsText(String value) {
		for(int i = 0; i < styleNames.length; i++) {
			if(value.equalsIgnoreCase(styleNames[i])) {
				setValue(styleOptions[i]);
			}
		}
	}

	public String[] getTags() {
	    return styleNames;
	}

	/**
	 * The constructor stores the caller's arrays as they are. getAsText indexes styleNames with
	 * positions from styleOptions, so styleNames[i] must describe styleOptions[i] and styleNames
	 * must be at least as long.
	 */
	private String[] styleNames;
	private Object[] styleOptions;
}
