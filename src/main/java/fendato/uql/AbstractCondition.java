/*
 * Converts condition values between objects and text by a type name. Dates are formatted in fixed
 * date, time or date-time patterns, and text is parsed into booleans, numbers, characters or SQL
 * date values. getObject does the parsing, getDate serves its date types, and checkValueString
 * judges text by trying it. A new SimpleDateFormat is made on each call.
 */
package fendato.uql;

import fendato.uql.schema.XSchema;
import java.text.*;
import java.util.Date;

/**
 * Conversions between condition values and their texts.
 */
public abstract class AbstractCondition extends XCondition {
   public static final String DATE_FORMAT = "yyyy-MM-dd";
   public static final String TIME_FORMAT = "HH:mm:ss";
   public static final String TIME_INSTANT_FORMAT = "yyyy-MM-dd HH:mm:ss";

   /**
    * The text of a value: dates in the standard forms, others by toString.
    */
   public static String getValueString(Object val) {
      // java.sql.Time and java.sql.Date both extend Date, so they are tested first or they would
      // get the date-time pattern; a Timestamp does get that pattern.
      if(val instanceof java.sql.Time) {
         return new SimpleDateFormat(TIME_FORMAT).format((Date) val);
      }
      else if(val instanceof java.sql.Date) {
         return new SimpleDateFormat(DATE_FORMAT).format((Date) val);
      }
      else if(val instanceof Date) {
         return new SimpleDateFormat(TIME_INSTANT_FORMAT).format((Date) val);
      }

      return val == null ? "" : val.toString();
   }

   /**
    * The text of a value of the type.
    */
   public static String getValueString(Object val, String type) {
      // Here the type picks the pattern, so a Timestamp with the date type loses its time of day.
      if(val instanceof Date) {
         String fmt = XSchema.DATE.equals(type) ? DATE_FORMAT :
            XSchema.TIME.equals(type) ? TIME_FORMAT : TIME_INSTANT_FORMAT;
         return new SimpleDateFormat(fmt).format((Date) val);
      }

      return getValueString(val);
   }

   /**
    * Check the text is a value of the type; null if it is, else the message.
    */
   public static String checkValueString(String val, String type) {
      try {
         // Any exception marks the text invalid; null text and the string, boolean and character
         // types never throw, so they always pass.
         getObject(type, val);
         return null;
      }
      catch(Exception ex) {
         return "Invalid " + type + " value: " + val;
      }
   }

   public static Boolean getBoolean(String val) {
      return val == null ? null : Boolean.valueOf(val.trim());
   }

   public static Date getDate(String val) {
      if(val == null) {
         return null;
      }

      // The fullest pattern goes first because parse reads only a leading part of the text: the
      // date pattern alone would accept a date-time text and drop its time.
      for(String fmt : new String[] {TIME_INSTANT_FORMAT, DATE_FORMAT, TIME_FORMAT}) {
         try {
            return new SimpleDateFormat(fmt).parse(val.trim());
         }
         catch(ParseException ex) {
            // next form
         }
      }

      return null;
   }

   /**
    * Parse the text into a value of the type.
    */
   public static Object getObject(String type, String val) {
      if(val == null || XSchema.STRING.equals(type) || type == null) {
         return val;
      }

      val = val.trim();

      // With the integer type, " 42 " trims to 42, while "4.2" throws NumberFormatException.
      switch(type) {
      case XSchema.BOOLEAN: return Boolean.valueOf(val);
      case XSchema.FLOAT: return Float.valueOf(val);
      case XSchema.DOUBLE: return Double.valueOf(val);
      case XSchema.BYTE: return Byte.valueOf(val);
      case XSchema.SHORT: return Short.valueOf(val);
      case XSchema.INTEGER: return Integer.valueOf(val);
      case XSchema.LONG: return Long.valueOf(val);
      case XSchema.CHAR: return val.length() == 0 ? null : val.charAt(0);
      case XSchema.DATE: case XSchema.TIME: case XSchema.TIME_INSTANT:
         Date date = getDate(val);

         if(date == null) {
            throw new IllegalArgumentException("Invalid date: " + val);
         }

         return XSchema.DATE.equals(type) ? new java.sql.Date(date.getTime()) :
            XSchema.TIME.equals(type) ? new java.sql.Time(date.getTime()) :
            new java.sql.Timestamp(date.getTime());
      // Unknown types keep the trimmed text.
      default: return val;
      }
   }
}
