/*
 * Maps each data source type to its display name and to the class names of its wizards and
 * property panes through one table. Data source classes, query classes and icons are chosen by
 * chained checks instead. A table lookup returns null for an unknown type, while the chained
 * checks fall back to their last choice. Icons load from the classpath on first request and are
 * reused from a map afterwards.
 */
package fendato.uql.util;

import fendato.uql.XDataSource;
import java.awt.*;
import java.net.URL;
import java.util.*;

/**
 * The kinds of data sources the data modeler knows: their display names, icons, and the
 * classes of their wizards and property panes (looked up by name when used).
 */
public class Config {
   /**
    * get reads a row by index. Column 0 is the type key and columns 1 to 5 are the entries named
    * below. Row order is the order getDataSourceTypes returns.
    */
   private static final String[][] KINDS = {
      // type, display name, data source wizard, data source pane, query wizard, query pane
      {XDataSource.JDBC, "JDBC", "fendato.uql.jdbc.gui.JDBCDataSourceWizard",
       "fendato.uql.jdbc.gui.JDBCDataSourceProperty", "fendato.uql.jdbc.gui.JDBCQueryWizard",
       "fendato.uql.jdbc.gui.JDBCQueryProperty"},
      {XDataSource.TEXT, "Text", "fendato.uql.text.gui.TextDataSourceWizard",
       "fendato.uql.text.gui.TextDataSourceProperty", "fendato.uql.text.gui.TextQueryWizard",
       "fendato.uql.text.gui.TextQueryProperty"},
      {XDataSource.OBJECT, "Object", "fendato.uql.object.gui.ObjectDataSourceWizard",
       "fendato.uql.object.gui.ObjectDataSourceProperty", "fendato.uql.util.gui.HierQueryWizard",
       "fendato.uql.object.gui.ObjectQueryProperty"},
      {XDataSource.SOAP, "SOAP", "fendato.uql.soap.gui.SoapDataSourceWizard",
       "fendato.uql.soap.gui.SoapDataSourceProperty", "fendato.uql.util.gui.HierQueryWizard",
       "fendato.uql.soap.gui.SoapQueryProperty"}};

   /**
    * Returns a new array of column 0 of each row, in table order.
    */
   public static String[] getDataSourceTypes() {
      String[] types = new String[KINDS.length];

      for(int i = 0; i < KINDS.length; i++) {
         types[i] = KINDS[i][0];
      }

      return types;
   }

   public static String getDisplayName(String type) {
      return get(type, 1);
   }

   public static String getDataSourceWizard(String type) {
      return get(type, 2);
   }

   public static String getDataSourcePane(String type) {
      return get(type, 3);
   }

   public static String getQueryWizard(String type) {
      return get(type, 4);
   }

   public static String getQueryPane(String type) {
      return get(type, 5);
   }

   /**
    * The class of the data sources of a kind.
    */
   public static String getDataSourceClass(String type) {
      // Any type other than the first three, null included, falls through to the SOAP class.
      return XDataSource.JDBC.equals(type) ? "fendato.uql.jdbc.JDBCDataSource" :
         XDataSource.TEXT.equals(type) ? "fendato.uql.text.TextDataSource" :
         XDataSource.OBJECT.equals(type) ? "fendato.uql.object.ObjectDataSource" :
         "fendato.uql.soap.SoapDataSource";
   }

   /**
    * The class of the queries of a data source kind.
    */
   public static String getQueryClass(String type) {
      // Only JDBC and text have their own query class. Any other type, null included, gets the
      // hierarchical query class, which matches the HierQueryWizard entries in the table.
      return XDataSource.JDBC.equals(type) ? "fendato.uql.jdbc.JDBCQuery" :
         XDataSource.TEXT.equals(type) ? "fendato.uql.text.TextQuery" :
         "fendato.uql.util.HierQuery";
   }

   /**
    * Scans the rows for the type; idx must be 0 to 5. An unknown or null type gives null, since
    * kind[0].equals(null) is false.
    */
   private static String get(String type, int idx) {
      for(String[] kind : KINDS) {
         if(kind[0].equals(type)) {
            return kind[idx];
         }
      }

      return null;
   }

   /**
    * The icon of a data source kind.
    */
   public static Image getIcon(String type) {
      // Only JDBC has its own icon; every other type shares the database image.
      return image(XDataSource.JDBC.equals(type) ? "/fendato/uql/builder/images/jdbc.gif" :
         "/fendato/uql/jdbc/gui/images/database.gif");
   }

   public static Image getQueryIcon() {
      return image("/fendato/uql/builder/images/query.gif");
   }

   public static Image getLogicalModelIcon() {
      return image("/fendato/uql/builder/images/logicalmodel.gif");
   }

   public static Image getEntityIcon() {
      return image("/fendato/uql/builder/images/entity.gif");
   }

   public static Image getAttributeIcon() {
      return image("/fendato/uql/builder/images/attribute.gif");
   }

   public static Image getColumnIcon() {
      return image("/fendato/uql/jdbc/gui/images/column.gif");
   }

   private static Image image(String path) {
      // computeIfAbsent records nothing when the mapping yields null, so a missing resource is
      // looked up again on the next call.
      return cache.computeIfAbsent(path, p -> {
         URL url = Config.class.getResource(p);
         return url == null ? null : Toolkit.getDefaultToolkit().getImage(url);
      });
   }

   private static final Map<String, Image> cache = new HashMap<>();
}
