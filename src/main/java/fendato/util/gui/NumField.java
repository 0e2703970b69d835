package fendato.util.gui;

/**
 * A text field for a number: an integer, or a decimal number when made for doubles.
 */
public class NumField extends JTextField2 {
   public NumField() {
      this(5, false);
   }

   /**
    * @param cols the columns of the field.
    * @param isdouble true for decimal numbers.
    */
   public NumField(int cols, boolean isdouble) {
      super(cols);
      this.isdouble = isdouble;
   }

   /**
    * @param negative false to refuse negative numbers.
    */
   public NumField(int cols, boolean isdouble, boolean negative) {
      this(cols, isdouble);
      this.negative = negative;
   }

   /**
    * @param decimal true to take decimal numbers as well.
    */
   public NumField(int cols, boolean isdouble, boolean negative, boolean decimal) {
      this(cols, isdouble || decimal, negative);
   }

   /**
    * Tell a listener of each change of the text.
    */
   public void addTextListener(final java.awt.event.TextListener listener) {
      javax.swing.event.DocumentListener dl = new javax.swing.event.DocumentListener() {
         public void insertUpdate(javax.swing.event.DocumentEvent e) {
            fire();
         }

         public void removeUpdate(javax.swing.event.DocumentEvent e) {
            fire();
         }

         public void changedUpdate(javax.swing.event.DocumentEvent e) {
         }

         private void fire() {
            listener.textValueChanged(new java.awt.event.TextEvent(
               NumField.this, java.awt.event.TextEvent.TEXT_VALUE_CHANGED));
         }
      };

      textListeners.put(listener, dl);
      getDocument().addDocumentListener(dl);
   }

   public void removeTextListener(java.awt.event.TextListener listener) {
      Object dl = textListeners.remove(listener);

      if(dl != null) {
         getDocument().removeDocumentListener((javax.swing.event.DocumentListener) dl);
      }
   }

   private java.util.Hashtable textListeners = new java.util.Hashtable();

   public void setValue(int val) {
      setText(Integer.toString(val));
   }

   public void setValue(double val) {
      setText(isdouble ? format(val) : Long.toString(Math.round(val)));
   }

   public void setValue(Number val) {
      setText(val == null ? "" : isdouble ? format(val.doubleValue()) :
              Long.toString(val.longValue()));
   }

   private static String format(double val) {
      return val == Math.rint(val) && Math.abs(val) < 1e15 ?
         Long.toString((long) val) : Double.toString(val);
   }

   public int intValue() {
      return (int) doubleValue();
   }

   public long longValue() {
      return (long) doubleValue();
   }

   public float floatValue() {
      return (float) doubleValue();
   }

   /**
    * The field's value; 0 where the text is no number.
    */
   public double doubleValue() {
      try {
         return Double.parseDouble(getText().trim());
      }
      catch(NumberFormatException ex) {
         return 0;
      }
   }

   /**
    * The value, or null where the field is empty or holds no number.
    */
   public Integer intObject() {
      return isIntValid() ? Integer.valueOf(getText().trim()) : null;
   }

   public Long longObject() {
      return isLongValid() ? Long.valueOf(getText().trim()) : null;
   }

   public Double doubleObject() {
      return isDoubleValid() ? Double.valueOf(getText().trim()) : null;
   }

   public Float floatObject() {
      return isDoubleValid() ? Float.valueOf(getText().trim()) : null;
   }

   public boolean isIntValid() {
      try {
         Integer.parseInt(getText().trim());
         return true;
      }
      catch(NumberFormatException ex) {
         return false;
      }
   }

   /**
    * Check if the text is an integer; an empty text is valid if allowed.
    */
   public boolean isIntValid(boolean allowEmpty) {
      return allowEmpty && getText().trim().length() == 0 || isIntValid();
   }

   /**
    * Check if the text is a long integer; an empty text is valid if allowed.
    */
   public boolean isLongValid(boolean allowEmpty) {
      return allowEmpty && getText().trim().length() == 0 || isLongValid();
   }

   /**
    * Check if the field takes integers only.
    */
   public boolean isInteger() {
      return integer;
   }

   public void setInteger(boolean integer) {
      this.integer = integer;
   }

   public boolean isLongValid() {
      try {
         Long.parseLong(getText().trim());
         return true;
      }
      catch(NumberFormatException ex) {
         return false;
      }
   }

   /**
    * Check the field holds a number, telling the user when it doesn't (with warn).
    */
   public boolean isDoubleValid(boolean warn) {
      return isFloatValid(warn);
   }

   public boolean isDoubleValid() {
      try {
         Double.parseDouble(getText().trim());
         return true;
      }
      catch(NumberFormatException ex) {
         return false;
      }
   }

   /**
    * Check the field holds a decimal number.
    * @param warn true to tell the user when it doesn't.
    */
   public boolean isFloatValid(boolean warn) {
      boolean ok = isDoubleValid();

      if(!ok && warn) {
         GuiTool.showMessageDialog(this, fendato.util.Catalog.getString(
            "Please enter a valid number") + ": " + getText());
         requestFocus();
      }

      return ok;
   }

   /**
    * Allow or refuse a leading minus.
    */
   public void setAllowNegative(boolean neg) {
      this.negative = neg;
   }

   public boolean isAllowNegative() {
      return negative;
   }

   /**
    * Check the number typed before it is taken.
    */
   public void setValidator(NumFieldValidator validator) {
      this.validator = validator;
   }

   /**
    * True if the field holds a number the validator accepts (any number without one),
    * and not a negative one where negative numbers are refused.
    */
   public boolean validateData() {
      if(!isDoubleValid() || !negative && doubleValue() < 0) {
         message = fendato.util.Catalog.getString("Please enter a valid number") + ": " +
            getText();
         return false;
      }

      if(validator != null && !validator.isValid(doubleValue())) {
         message = validator.getMessage();
         return false;
      }

      return true;
   }

   /**
    * Why the last validateData failed.
    */
   public String getValidationMessage() {
      return message;
   }

   /**
    * Accepts the numbers above zero.
    */
   public static class PositiveValidator implements NumFieldValidator {
      public PositiveValidator(String message) {
         this.message = message;
      }

      public boolean isValid(double val) {
         return val > 0;
      }

      public String getMessage() {
         return message;
      }

      private String message;
   }

   private NumFieldValidator validator;
   private String message;
   private boolean isdouble;
   private boolean negative = true;

   private boolean integer;
}
