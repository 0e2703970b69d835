package fendato.report.internal;

import fendato.report.FieldElement;
import fendato.report.internal.binding.BindingAttr;

/**
 * A form field that offers choices (shown) and their values (submitted), given or bound to
 * data.
 */
public interface SelectElement extends FieldElement {
   public Object[] getChoices();
   public void setChoices(Object[] choices);
   public Object[] getValues();
   public void setValues(Object[] values);
   public BindingAttr getBindingAttr();
   public void setBindingAttr(BindingAttr binding);
   public void setMerged(boolean merged);
   public boolean isOptional();
   public void setOptional(boolean optional);
   public boolean isWarningDefault();
   public void setWarningDefault(boolean def);
   public String getWarningMessage();
   public void setWarningMessage(String msg);
}
