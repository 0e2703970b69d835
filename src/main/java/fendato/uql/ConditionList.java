/*
 * Holds a flat sequence of condition items and junction operators. The typed accessors pick out
 * one kind by index and return null for the other kind or for an index outside the list. Variable
 * handling walks only the value conditions: replaceVariables hands the table to each one, and
 * getAllVariables collects each UserVariable value once per name. writeXML and parseXML form a
 * round trip through a conditions element whose junction and condition children carry their level,
 * and parseXML rebuilds the list from scratch.
 */
package fendato.uql;

import fendato.uql.erm.AttributeRef;
import fendato.uql.erm.DataRef;
import fendato.uql.schema.UserVariable;
import java.io.PrintWriter;
import java.util.*;
import org.w3c.dom.*;

/**
 * Conditions on fields joined by and/or junctions, with nesting levels.
 */
public class ConditionList extends HierarchyList implements ConditionListWrapper {
   public ConditionList getConditionList() {
      return this;
   }

   public ConditionItem getConditionItem(int idx) {
      return isConditionItem(idx) ? (ConditionItem) getItem(idx) : null;
   }

   public JunctionOperator getJunctionOperator(int idx) {
      return isJunctionOperator(idx) ? (JunctionOperator) getItem(idx) : null;
   }

   /**
    * Null both for a junction index and for a condition item whose attribute is null.
    */
   public DataRef getAttribute(int idx) {
      ConditionItem item = getConditionItem(idx);
      return item == null ? null : item.getAttribute();
   }

   /**
    * Does nothing where idx holds a junction or lies outside the list, so this never grows the
    * list; append or insert add items.
    */
   public void setConditionItem(int idx, DataRef attr, XCondition cond) {
      ConditionItem item = getConditionItem(idx);

      if(item != null) {
         item.setAttribute(attr);
         item.setXCondition(cond);
      }
   }

   public void setJunctionOperator(int idx, int junction) {
      JunctionOperator op = getJunctionOperator(idx);

      if(op != null) {
         op.setJunction(junction);
      }
   }

   public boolean isEmpty() {
      return getSize() == 0;
   }

   /**
    * Only items whose condition is a Condition are touched; items with another XCondition kind or
    * none are left as they are.
    */
   public void replaceVariables(VariableTable vars) {
      for(int i = 0; i < getSize(); i++) {
         if(getConditionItem(i) != null && getConditionItem(i).getCondition() != null) {
            getConditionItem(i).getCondition().replaceVariable(vars);
         }
      }
   }

   public UserVariable[] getAllVariables() {
      List<UserVariable> vars = new ArrayList<>();

      for(int i = 0; i < getSize(); i++) {
         Condition cond = getConditionItem(i) == null ? null :
            getConditionItem(i).getCondition();

         for(int j = 0; cond != null && j < cond.getValueCount(); j++) {
            Object var = cond.getValue(j);

            // Dedupes by name and keeps the first UserVariable seen, so variables a and b in one
            // condition and a again in a later one give [a, b], in order of first appearance.
            if(var instanceof UserVariable && vars.stream().noneMatch(
               v -> v.getName().equals(((UserVariable) var).getName())))
            {
               vars.add((UserVariable) var);
            }
         }
      }

      return vars.toArray(new UserVariable[0]);
   }

   public void writeXML(PrintWriter writer) {
      writer.println("<conditions>");

      for(int i = 0; i < getSize(); i++) {
         // The junction type is written as its int code (0 for and, 1 for or), and parseXML reads
         // it back with parseInt.
         if(isJunctionOperator(i)) {
            JunctionOperator op = getJunctionOperator(i);
            writer.println("<junction type=\"" + op.getJunction() + "\" level=\"" +
               op.getLevel() + "\"/>");
            continue;
         }

         ConditionItem item = getConditionItem(i);
         DataRef ref = item.getAttribute();
         writer.print("<condition level=\"" + item.getLevel() + "\"");

         if(ref != null) {
            writer.print(" entity=\"" + XMLUtil.encode(ref.getEntity()) +
               "\" attribute=\"" + XMLUtil.encode(ref.getAttribute()) + "\"");
         }

         XCondition cond = item.getXCondition();

         // Any other XCondition kind, or a null one, is written with no op attribute, and parseXML
         // reads that back as an item with a null condition.
         if(cond instanceof Condition) {
            Condition c = (Condition) cond;
            writer.println(" op=\"" + c.getOperation() + "\" negated=\"" + c.isNegated() +
               "\" equal=\"" + c.isEqual() + "\" type=\"" + c.getType() + "\">");

            for(int j = 0; j < c.getValueCount(); j++) {
               Object val = c.getValue(j);

               // Variables are written by name only, so parseXML rebuilds them as new UserVariable
               // objects carrying that name.
               if(val instanceof UserVariable) {
                  writer.println("<variable>" +
                     XMLUtil.encode(((UserVariable) val).getName()) + "</variable>");
               }
               else {
                  writer.println("<value>" +
                     XMLUtil.encode(Condition.getValueString(val, c.getType())) + "</value>");
               }
            }
         }
         else {
            writer.println(">");
         }

         writer.println("</condition>");
      }

      writer.println("</conditions>");
   }

   public void parseXML(Element elem) throws Exception {
      // Clears first, so the element replaces the current content; an exception part way through
      // leaves the items parsed so far.
      removeAllItems();
      NodeList nodes = elem.getChildNodes();

      for(int i = 0; i < nodes.getLength(); i++) {
         if(!(nodes.item(i) instanceof Element)) {
            continue;
         }

         Element node = (Element) nodes.item(i);
         // Every element child needs a numeric level attribute; a missing one gives an empty
         // string, and parseInt throws NumberFormatException on it.
         int level = Integer.parseInt(node.getAttribute("level"));

         if("junction".equals(node.getTagName())) {
            append(new JunctionOperator(Integer.parseInt(node.getAttribute("type")), level));
            continue;
         }

         // The entity is read only when an attribute named attribute is present; without it the
         // item's reference is null.
         DataRef ref = node.hasAttribute("attribute") ? new AttributeRef(
            node.getAttribute("entity"), node.getAttribute("attribute")) : null;
         if(!node.hasAttribute("op")) {
            append(new ConditionItem(ref, null, level));
            continue;
         }

         // The type is set before the values are read, so getObject parses each value text by that
         // type.
         Condition cond = new Condition(node.getAttribute("type"));
         cond.setOperation(Integer.parseInt(node.getAttribute("op")));
         cond.setNegated("true".equals(node.getAttribute("negated")));
         cond.setEqual("true".equals(node.getAttribute("equal")));
         NodeList vals = node.getChildNodes();

         for(int j = 0; j < vals.getLength(); j++) {
            if(vals.item(j) instanceof Element) {
               Element v = (Element) vals.item(j);
               String text = v.getTextContent();
               // Any child element other than variable is taken as a literal value.
               cond.addValue("variable".equals(v.getTagName()) ? new UserVariable(text) :
                  Condition.getObject(cond.getType(), text));
            }
         }

         append(new ConditionItem(ref, cond, level));
      }
   }

   public String toString() {
      StringBuilder buf = new StringBuilder();

      for(int i = 0; i < getSize(); i++) {
         // Items are joined by single spaces from each item's own toString, e.g. "[a] cond and [b]
         // cond".
         buf.append(i == 0 ? "" : " ").append(getItem(i));
      }

      return buf.toString();
   }
}
