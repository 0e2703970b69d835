package fendato.uql.builder;

import fendato.uql.*;
import fendato.uql.schema.UserVariable;
import fendato.util.Catalog;
import java.awt.Frame;
import java.util.*;

/**
 * Helpers of the data modeler's panes.
 */
public class BuilderUtil {
   /**
    * Check a name of a data source, query or model: not blank, no characters that the
    * registry paths use. Gives what is wrong, or "Valid" for a valid name.
    */
   public static String isNameValid(String name) {
      if(name == null || name.trim().length() == 0) {
         return Catalog.getString("Enter a name.");
      }

      return name.matches(".*[\\^/\\\\\"'<>&].*") ?
         Catalog.getString("A name holds none of ^ / \\ \" ' < > &.") : "Valid";
   }

   /**
    * Run a variable's choice query and give the variable its first column as choices.
    */
   public static void executeChoiceQuery(Frame owner, String qname, UserVariable var,
                                         Object session)
   {
      try {
         XRepository repository = XFactory.getRepository();
         XQuery query = repository.getQuery(qname);

         if(query == null) {
            return;
         }

         XTableNode table = repository.execute(session, query, new VariableTable());
         Set<Object> values = new LinkedHashSet<>();

         try {
            while(table.next()) {
               values.add(table.getObject(0));
            }
         }
         finally {
            table.close();
         }

         var.setChoices(values.toArray());
         var.setValues(values.toArray());
      }
      catch(Exception ex) {
         XLog.print(ex);
      }
   }
}
