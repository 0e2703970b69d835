/*
 * Carries the details of one cube editing action to a CubeActionListener. A data ref and an int
 * code are fixed at construction, with -1 meaning no code. Dimensions, a value, a secondary value
 * and an apply flag can be set afterwards, and each starts as null or false until set.
 */
package fendato.report.design.olap;

import fendato.report.internal.binding.DimensionRef;
import fendato.uql.erm.DataRef;

public class CubeActionEvent {
   
   private DimensionRef[] dims;
   private DataRef ref;

   /**
   *Constructs a default CubeActionEvent.
   */
   public CubeActionEvent() {
      this(null);
   }
   
   public CubeActionEvent(DataRef ref)	{
      this(ref, -1);
   }
   
   /**
    * Both other constructors end here. Passing null gives an event with no ref, and the field
    * initializer for code is replaced by the argument.
    */
   public CubeActionEvent(DataRef ref, int code) {
   	this.ref = ref;
      this.code = code;
   }
   
   public DataRef getRef() {
      return ref;
   }
   
   public int getCode() {
      return code;
   }      
   
   public void setDimensions(DimensionRef[] dims) {
   	this.dims = dims;
   }
      
   public DimensionRef[] getDimensions() {
   	return dims;
   }         
   
   public void setValue(Object value) {
   	this.value = value;
   }   
   
   public Object getValue() {
   	return value;
   }   
   
   public void setSecondaryValue(Object secValue) {
   	this.secValue = secValue;
   }   
   
   public Object getSecondaryValue() {
   	return secValue;
   }
   
   public void setApply(boolean apply) {
   	this.apply = apply;
   }
   
   public boolean isApply() {
   	return apply;
   }
   
   private int code = -1;
   private Object value = null;
   private boolean apply = false;
   private Object secValue = null;
}
