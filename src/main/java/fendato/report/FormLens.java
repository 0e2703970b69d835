package fendato.report;

/**
 * The contents of a form: fields, each with a label.
 */
public interface FormLens {
   public int getFieldCount();

   public Object getLabel(int idx);

   /**
    * The value of a field.
    */
   public Object getField(int idx);
}
