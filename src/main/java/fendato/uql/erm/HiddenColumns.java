/*
 * Holds the columns to hide, the roles they are hidden from and an optional script. evaluate
 * decides for each query run whether the whole list applies and returns the column names. writeXML
 * and parse carry the same three parts to and from a hidden element, and the lists are only handed
 * out as copies.
 */
package fendato.uql.erm;

import fendato.uql.*;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.*;
import org.w3c.dom.Element;

/**
 * The columns a virtual private model hides, from users of the roles (all users where no role
 * is named), or where the script gives true.
 */
public class HiddenColumns implements Cloneable, Serializable {
   public void addHiddenColumn(DataRef ref) {
      columns.add(ref);
   }

   public Enumeration<DataRef> getHiddenColumns() {
      return Collections.enumeration(new ArrayList<>(columns));
   }

   public void removeHiddenColumns() {
      columns.clear();
   }

   public void addRole(String role) {
      roles.add(role);
   }

   public Enumeration<String> getRoles() {
      return Collections.enumeration(new ArrayList<>(roles));
   }

   public void removeRoles() {
      roles.clear();
   }

   public String getScript() {
      return script;
   }

   public void setScript(String script) {
      this.script = script;
   }

   /**
    * The names of the columns hidden from the user in a query run.
    */
   public String[] evaluate(String[] tables, String[] cols, VariableTable vars, XPrincipal user) {
      // With no roles named, hiding starts on; otherwise it starts off and turns on when any of
      // the user's roles is listed.
      boolean hide = roles.isEmpty();

      for(String role : user == null ? new String[0] : user.getRoles()) {
         hide |= roles.contains(role);
      }

      if(script != null && script.trim().length() > 0) {
         Object val = VirtualPrivateModel.run(script, tables, cols, vars, user);
         // A script replaces the default. With no roles only its value counts, so script false
         // gives (true and false) or false, which is false. With roles, either a role match or a
         // true script hides. Only a Boolean true from the script counts.
         hide = (hide && !roles.isEmpty()) || Boolean.TRUE.equals(val);
      }

      if(!hide) {
         return new String[0];
      }

      // Names come from each ref's getName, in the order the columns were added.
      String[] names = new String[columns.size()];

      for(int i = 0; i < names.length; i++) {
         names[i] = columns.get(i).getName();
      }

      return names;
   }

   void writeXML(PrintWriter writer) {
      writer.println("<hidden>");

      for(DataRef ref : columns) {
         writer.println("<column entity=\"" + XMLUtil.encode(ref.getEntity()) +
            "\" attribute=\"" + XMLUtil.encode(ref.getAttribute()) + "\"/>");
      }

      for(String role : roles) {
         writer.println("<role>" + XMLUtil.encode(role) + "</role>");
      }

      if(script != null) {
         writer.println("<script>" + XMLUtil.encode(script) + "</script>");
      }

      writer.println("</hidden>");
   }

   static HiddenColumns parse(Element elem) {
      HiddenColumns h = new HiddenColumns();

      for(Element c : XMLUtil.getChildren(elem, "column")) {
         String entity = c.getAttribute("entity");
         // An empty entity attribute, which DOM gives when the attribute is absent, becomes a null
         // entity.
         h.columns.add(new AttributeRef(entity.length() == 0 ? null : entity,
            c.getAttribute("attribute")));
      }

      for(Element r : XMLUtil.getChildren(elem, "role")) {
         h.roles.add(r.getTextContent());
      }

      h.script = XMLUtil.getChildText(elem, "script");
      return h;
   }

   public Object clone() {
      try {
         HiddenColumns h = (HiddenColumns) super.clone();
         // New lists, so the copy can change its columns and roles alone; the refs themselves are
         // shared.
         h.columns = new ArrayList<>(columns);
         h.roles = new ArrayList<>(roles);
         return h;
      }
      catch(CloneNotSupportedException ex) {
         throw new RuntimeException(ex);
      }
   }

   private List<DataRef> columns = new ArrayList<>();
   private List<String> roles = new ArrayList<>();
   private String script;
}
