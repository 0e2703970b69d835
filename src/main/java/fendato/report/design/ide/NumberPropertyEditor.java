/*
 * Text-only property editor for Number values. setAsText parses text into an Integer or a Double,
 * and getAsText prints the stored number. The initialization string recreates the number with the
 * constructor for its boxed type.
 */
package fendato.report.design.ide;

import fendato.report.ReportLog;

import java.awt.Component;
import java.beans.PropertyEditorSupport;

public class NumberPropertyEditor extends PropertyEditorSupport {
    public boolean isPaintable() {
	return false;
    }

    public String getJavaInitializationString() {
	Number num = (Number) this.getValue();

	if (num == null)
	{
            return "new Integer(0)";
        }
        
	if (num instanceof Byte)
	{
            // Byte and Short need a cast because the printed literal is an int.
            return "new Byte((byte) " + num.byteValue() + ")";
	}
        if (num instanceof Double)
	{
            return "new Double(" + num.doubleValue() + ")";
	}
        if (num instanceof Float)
	{
            return "new Float(" + num.floatValue() + ")";
	}
        if (num instanceof Integer)
	{
            return "new Integer(" + num.intValue() + ")";
	}
        if (num instanceof Long)
	{
            // The L suffix keeps values beyond the int range valid as a literal.
            return "new Long(" + num.longValue() + "L)";
	}
        if (num instanceof Short)
	{
            return "new Short((short) " + num.shortValue() + ")";
        }

        // Number types not listed above, such as BigDecimal, fall back to zero.
        return "new Integer(0)";
    }
  
    public void setAsText(String text) {
        try
        {
            if(text == null || text.equals(""))
                setValue(new Integer(0));
            else
	    {
		// Only a dot selects Double. 3.5 gives Double 3.5, while 1e5 goes to Integer.parseInt,
		// fails, and is logged, leaving the value unchanged.
		if (text.indexOf(".") >= 0)
		    setValue(new Double(Double.parseDouble(text)));
		else
		    setValue(new Integer(Integer.parseInt(text)));
	    }
        }
        catch(Exception ex)
        {
            ReportLog.print("\"" + text + "\" is not a number", ReportLog.WARNING);
        }
    }
  
    public String getAsText() {
        Object obj = this.getValue();
	// Any stored value that is not a Number is shown as 0.
	Number num1 = new Integer("0");
	
	if(obj instanceof Number)
	{
	    num1 = (Number)this.getValue();
	}
        return num1.toString();
    }

    public String[] getTags() {
	return null;
    }
  
    public Component getCustomEditor() {
	return null;
    }
  
    public boolean supportsCustomEditor() {
	return false;
    }
}
