/*
 * Returns the result of a condition edit: the current name, a new name, the source and three
 * separate condition sets named pre, post and ranking. All six are fixed at construction and the
 * sets are plain Objects the reader must cast. Nothing here checks that the new name differs from
 * the old one or that any set is non-null.
 */
package fendato.report.composition.event;

import fendato.report.composition.WorksheetEvent;

/**
 * EditConditionOverEvent, a user step sent to the worksheet service.
 */
public class EditConditionOverEvent extends WorksheetEvent {
   public EditConditionOverEvent(String name, String newName, Object source, Object preConditions, Object postConditions, Object rankingConditions) {
      this.name = name;
      this.newName = newName;
      this.source = source;
      this.preConditions = preConditions;
      this.postConditions = postConditions;
      this.rankingConditions = rankingConditions;
   }

   public String getName() {
      return name;
   }

   public String getNewName() {
      return newName;
   }

   public Object getSource() {
      return source;
   }

   public Object getPreConditions() {
      return preConditions;
   }

   public Object getPostConditions() {
      return postConditions;
   }

   public Object getRankingConditions() {
      return rankingConditions;
   }

   private String name;
   private String newName;
   private Object source;
   private Object preConditions;
   private Object postConditions;
   private Object rankingConditions;
}
