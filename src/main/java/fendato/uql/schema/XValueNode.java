package fendato.uql.schema;

import fendato.uql.XNode;
import java.text.*;
import java.util.Date;

/**
 * A data node of a primitive type: its value, or the name of the variable that gives it.
 */
public class XValueNode extends XNode {
   public XValueNode() {
      super("value");
   }

   public XValueNode(String name) {
      super(name);
   }

   public XValueNode(String name, String type) {
      super(name);
      this.type = type;
   }

   /**
    * Make the value node of a value's type.
    */
   public static XValueNode createValueNode(Object val, String name) {
      return createValueNode(val, name, XSchema.getTypeName(val));
   }

   /**
    * Make the value node of a primitive type.
    */
   public static XValueNode createValueNode(Object val, String name, String type) {
      XValueNode node;

      switch(type == null ? XSchema.STRING : type) {
      case XSchema.BOOLEAN: node = new BooleanValue(name); break;
      case XSchema.FLOAT: node = new FloatValue(name); break;
      case XSchema.DOUBLE: node = new DoubleValue(name); break;
      case XSchema.CHAR: node = new CharacterValue(name); break;
      case XSchema.BYTE: node = new ByteValue(name); break;
      case XSchema.SHORT: node = new ShortValue(name); break;
      case XSchema.INTEGER: node = new IntegerValue(name); break;
      case XSchema.LONG: node = new LongValue(name); break;
      case XSchema.TIME_INSTANT: node = new TimeInstantValue(name); break;
      case XSchema.DATE: node = new DateValue(name); break;
      case XSchema.TIME: node = new TimeValue(name); break;
      default: node = new StringValue(name);
      }

      node.setValue(val);
      return node;
   }

   public String getType() {
      return type;
   }

   public String getVariable() {
      return variable;
   }

   public void setVariable(String variable) {
      this.variable = variable;
   }

   public String getFormat() {
      return format;
   }

   public void setFormat(String format) {
      this.format = format;
   }

   /**
    * Set the value converted to the node's type.
    */
   public void setValue(Object val) {
      super.setValue(val == null ? null : convert(val));
   }

   /**
    * Parse the text into the node's value: "$(name)" names a variable.
    */
   public void parse(String text) throws ParseException {
      if(text != null && text.startsWith("$(") && text.endsWith(")")) {
         setVariable(text.substring(2, text.length() - 1));
         super.setValue(null);
         return;
      }

      variable = null;
      super.setValue(text == null || text.length() == 0 && !XSchema.STRING.equals(type) ?
         null : parseValue(text));
   }

   /**
    * Convert a value to the node's type (strings are parsed).
    */
   protected Object convert(Object val) {
      if(val instanceof String && !XSchema.STRING.equals(type)) {
         try {
            return parseValue((String) val);
         }
         catch(ParseException ex) {
            throw new IllegalArgumentException(ex.getMessage());
         }
      }

      return val;
   }

   /**
    * Parse a text into a value of the node's type.
    */
   protected Object parseValue(String text) throws ParseException {
      return text;
   }

   protected static Date parseDate(String text, String... fmts) throws ParseException {
      for(String fmt : fmts) {
         try {
            return new SimpleDateFormat(fmt).parse(text);
         }
         catch(ParseException ex) {
            // try the next form
         }
      }

      throw new ParseException("Not a date: " + text, 0);
   }

   protected Number number() {
      Object val = getValue();
      return val instanceof Number ? (Number) val : 0;
   }

   /**
    * The node's text: its variable "$(name)", else its value, else (none set) its name.
    */
   public String toString() {
      Object val = getValue();
      return variable != null ? "$(" + variable + ")" : val == null ? getName() : val.toString();
   }

   private String type;
   private String variable;
   private String format;
}
