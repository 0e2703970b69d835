/*
 * Draws a dotted outline that follows a WSObject being dragged on a GridPane and decides what
 * dropping it would do. Callers attach the object with setWSObject and then move the box with
 * setPosition. Each position change rescans the pane's objects for one whose edges exactly touch
 * the box, picks a join, condition or concatenation, and marks that target as matched. sleep fires
 * the move or merge event that the last position implies, then clears the object, position and
 * match. Each box runs its own AnimateRunner thread, which slides the operation icon while a match
 * exists and stops only through dispose.
 */
package fendato.report.design.composition;

import fendato.report.composition.AssetEvent;
import fendato.report.composition.event.ConcatenateTableEvent;
import fendato.report.composition.event.MergeConditionEvent;
import fendato.report.composition.event.MergeCrossEvent;
import fendato.report.composition.event.MoveAssemblyEvent;
import fendato.util.GroupedThread;
import fendato.util.Tool;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Collection;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Visual component to indicate moving.
 *
 */
public class MoveBox extends JPanel {
   public static final int NONE_OPERATION = 0;
   public static final int CONCATENATION_OPERATION = 1;
   public static final int JOIN_OPERATION = 2;
   public static final int CONDITION_OPERATION = 3;

   /**
    * Constructor.
    */
   public MoveBox(GridPane pane) {
      this.setLayout(null);

      tlabel = new MLabel();
      tlabel.setOpaque(false);
      this.add(tlabel);
      this.setOpaque(false);
      this.pane = pane;

      // The three icons are static and are loaded only while CONCATENATION_ICON is still null. A
      // failed load is swallowed and leaves the remaining icons null, and paint skips null icons.
      if(CONCATENATION_ICON == null) {
         try {
            CONCATENATION_ICON = Tool.getImage(getClass(),
               "/fendato/report/design/composition/images/union.gif");
            JOIN_ICON = Tool.getImage(getClass(),
               "/fendato/report/design/composition/images/cross-joinpsd.gif");
            CONDITION_ICON = Tool.getImage(getClass(),
               "/fendato/report/design/composition/images/condition.gif");
            Tool.waitForImage(CONCATENATION_ICON);
            Tool.waitForImage(JOIN_ICON);
            Tool.waitForImage(CONDITION_ICON);
         }
         catch(Exception ex) {
         }
      }

      // The thread starts unpaused and is first napped when the matched operation changes back to
      // NONE.
      runner = new AnimateRunner();
      runner.start();
   }

   /**
    * Check if it is awake.
    */
   public boolean isAwake() {
      return wsobj != null;
   }

   /**
    * Asleep the operation box.
    */
   public void sleep() {
      // fireEvent must run first because it reads wsobj, pos, op and mobj, which the following
      // calls clear. Clearing the object before the position makes reset see the box asleep, so
      // its scan ends at once and the old target's matched flag is cleared.
      fireEvent();
      setWSObject(null);
      setPosition(null);
      setMatchedOperation(NONE_OPERATION);
      setMatchedObject(null);
   }

   /**
    * Dispose of the operation box.
    */
   public void dispose() {
      runner.dispose();
   }

   /**
    * Get the associated object.
    */
   public WSObject getWSObject() {
      return wsobj;
   }

   /**
    * Set the associated object.
    */
   public void setWSObject(WSObject obj) {
      this.wsobj = obj;

      if(obj != null) {
         tlabel.setText(obj.getName());
         tlabel.setIcon(obj.getTitleIcon());
         Font font = tlabel.getFont();
         font = obj.isPrimary() && !obj.isEmbedded() ?
            font.deriveFont(Font.BOLD) : font.deriveFont(Font.PLAIN);
         tlabel.setFont(font);
         setVisible(true);
      }
      else {
         tlabel.setText("");
         setVisible(false);
      }
   }

   /**
    * Get the current position.
    */
   public Point getPosition() {
      return pos;
   }

   /**
    * Set the current position.
    */
   public void setPosition(Point pos) {
      // An unchanged position skips the rescan, so repeated drag events at the same spot do no
      // work.
      if(Tool.equals(this.pos, pos)) {
         return;
      }

      this.pos = pos;
      reset();
   }

   /**
    * Reset available operation.
    */
   private void reset() {
      // The label is sized from pane.convertBounds, using the object's width and a height argument
      // of 1. With no position set, the method returns before rescanning and leaves the previous
      // match in place.
      if(isAwake()) {
         Dimension size = getSize();

         if(pos == null) {
            return;
         }

         int x = pos.x;
         int y = pos.y;
         int width = size.width;

         Rectangle bounds = pane.convertBounds(x, y, width, 1);

         tlabel.setBounds(0, 0, bounds.width, bounds.height);
         invalidate();
         revalidate();
      }

      // The first target whose operation is not NONE wins: it is marked and the method returns, so
      // targets after it are not visited in this pass. Targets before it are unmarked. The loop
      // stops at once while the box is asleep.
      for(WSObject target : (Collection<WSObject>) pane.getObjects()) {
         if(!isAwake()) {
            break;
         }

         int op = findMatchedOperation(target);

         switch(op) {
         case NONE_OPERATION:
            target.setMatched(false);
            break;
         case CONCATENATION_OPERATION:
         case JOIN_OPERATION:
         case CONDITION_OPERATION:
            target.setMatched(true);
            setMatchedOperation(op);
            setMatchedObject(target);
            return;
         default:
            // findMatchedOperation returns only the four constants, so this is reached only if
            // that changes.
            throw new RuntimeException(
               "Unsupported op found: " + op);
         }
      }

      // No target matched, so the operation is cleared, which naps the animation, and the old
      // matched object is unmarked.
      setMatchedOperation(NONE_OPERATION);
      setMatchedObject(null);
      repaint(40);
   }

   /**
    * Fire Event.
    */
   private void fireEvent() {
      if(!isAwake()) {
         return;
      }

      Point spos = wsobj.getPosition();

      // Dropping on the starting position fires nothing.
      if(spos.equals(pos)) {
         return;
      }

      AssetEvent event = null;

      // A plain move sends the offset from the start: from (2, 3) to (5, 3) gives (3, 0).
      if(op == NONE_OPERATION) {
         Point p = new Point(pos.x - spos.x, pos.y - spos.y);
         event = new MoveAssemblyEvent(wsobj.getName(), p);
      }
      else if(op == JOIN_OPERATION) {
         // The object further left is passed first, whichever one was dragged, and the dragged
         // object's name is passed last as well.
         WSObject left = pos.x < mobj.getPosition().x ? wsobj : mobj;
         WSObject right = left == wsobj ? mobj : wsobj;
         event = new MergeCrossEvent(left.getName(),
                                     right.getName(),
                                     wsobj.getName());
      }
      else if(op == CONDITION_OPERATION) {
         // The dragged object comes first, and findMatchedOperation only yields this case for a
         // WSCondition. The table it touches comes second.
         event = new MergeConditionEvent(wsobj.getName(), mobj.getName());
      }
      else if(op == CONCATENATION_OPERATION) {
         // Concatenation orders the two tables by row, and the upper table's name comes first.
         WSObject upper = pos.y < mobj.getPosition().y ? wsobj : mobj;
         WSObject lower = upper == wsobj ? mobj : wsobj;

         if(upper instanceof WSDataTable && lower instanceof WSDataTable) {
            event = new ConcatenateTableEvent(upper.getName(), lower.getName(),
            1536);
         }
      }

      if(event != null) {
         pane.fireAssetEvent(event);
      }
   }

   /**
    * Find the operation capable of processing the matched object.
    */
   private int findMatchedOperation(WSObject wobj) {
      if(wobj == this.wsobj) {
         return NONE_OPERATION;
      }

      // getSize is the override below, so r has the dragged object's size placed at the box's
      // current position.
      Rectangle r = new Rectangle(getPosition(), getSize());
      Rectangle wr = new Rectangle(wobj.getPosition(), wobj.getSize());

      // Side by side means the same y and touching edges: a box at x=2 with width 3 touches a
      // target at x=5. The left object is the target if that is a WSDataTable, else the dragged
      // object, and it must be a table. A second table gives a join, while a WSCondition counts
      // only when it is the dragged one, so a table dragged onto a condition matches nothing.
      if(r.y == wr.y &&
         (r.x + r.width == wr.x || wr.x + wr.width == r.x))
      {
         WSObject leftObj = wobj instanceof WSDataTable ? wobj : this.wsobj;

         if(!(leftObj instanceof WSDataTable)) {
            return NONE_OPERATION;
         }

         WSObject rightObj = leftObj == wobj ? this.wsobj : wobj;

         if(rightObj instanceof WSDataTable) {
            return JOIN_OPERATION;
         }
         else if(rightObj == this.wsobj &&
                 rightObj instanceof WSCondition)
         {
            return CONDITION_OPERATION;
         }
      }
      else if(r.x == wr.x &&
         (r.y + r.height == wr.y || wr.y + wr.height == r.y))
      {
         if(wobj instanceof WSDataTable && this.wsobj instanceof WSDataTable) {
            return CONCATENATION_OPERATION;
         }
      }

      return NONE_OPERATION;
   }

   /**
    * Set if the operation is applicable.
    */
   private void setMatchedOperation(int op) {
      // Only a real change acts: NONE pauses the animation, and any operation restarts it from 0.
      if(this.op != op) {
         this.op = op;

         if(op == NONE_OPERATION) {
            runner.nap();
         }
         else {
            runner.awake();
         }

         tlabel.setBackground(isMatched() ? Color.blue : Color.lightGray);
         repaint(40);
      }
   }

   /**
    * Set the matched object.
    */
   private void setMatchedObject(WSObject wobj) {
      // Unmarks the previous target when another object, or null, replaces it.
      if(this.mobj != null && this.mobj != wobj) {
         this.mobj.setMatched(false);
      }

      this.mobj = wobj;
   }

   /**
    * Check if the operation box stand by makeing a operation.
    */
   private boolean isMatched() {
      return op != NONE_OPERATION;
   }

   /**
    * Overrides Component.getSize to report the attached object's size, or null while asleep. reset
    * and findMatchedOperation rely on this, while paint uses getBounds for pixel sizes.
    */
   @Override
   public Dimension getSize() {
      return wsobj == null ? null : wsobj.getSize();
   }

   /**
    * Paint the component.
    */
   public void paint(Graphics g) {
      super.paint(g);
      g.setColor(isMatched() ? Color.blue : Color.black);
      // x and y are the last pixel column and row, used as the far corner of the dotted outline.
      int x = getBounds().width - 1;
      int y = getBounds().height - 1;
      fendato.widget.util.Tool.drawDotRect(g, 0, 0, x, y);
      // draw moving icon
      Image icon = null;
      int hv = 0;

      if(op == CONCATENATION_OPERATION) {
         icon = CONCATENATION_ICON;
         hv = 1;
      }
      else if(op == JOIN_OPERATION) {
         icon = JOIN_ICON;
         hv = 0;
      }
      else if(op == CONDITION_OPERATION) {
         icon = CONDITION_ICON;
         hv = 0;
      }

      if(icon != null) {
         // Join and condition icons slide horizontally and are centred vertically, while the
         // concatenation icon slides vertically. With x = 99, a 20-pixel-wide icon and a runner
         // value of 0.5, the left edge is (int)(0.5 * 79) = 39.
         g.drawImage(icon, hv == 0 ?
            (int) (runner.getValue() * (x - icon.getWidth(null))) :
            (x - icon.getWidth(null)) / 2, hv != 0 ?
            (int) (runner.getValue() * (y - icon.getHeight(null))) :
            (y - icon.getHeight(null)) / 2, null);
      }
   }

   /**
    *  MLabel
    */
   private class MLabel extends JLabel {
      /**
       * Constructor MLabel
       */
      public MLabel() {
      }

      /**
       * paint
       */
      public void paint(Graphics g) {
         super.paint(g);
         g.setColor(isMatched() ? Color.blue : Color.black);
         int x = getBounds().width - 1;
         int y = getBounds().height - 1;
         // Underlines the label with a dotted line along its bottom pixel row, blue while matched.
         fendato.widget.util.Tool.drawDotLine(g, 0, y, x, y);
      }
   }

   // animate implementation
   private class AnimateRunner extends GroupedThread {
      /**
       * Constructor AnimateRunner
       */
      public AnimateRunner() {
         this.setDaemon(true);
         reset();
      }

      /** pause */
      public synchronized void nap() {
         // Takes effect at the next loop pass, which then waits until awake or dispose calls
         // notify.
         paused = true;
      }

      /** go on */
      public synchronized void awake() {
         paused = false;
         reset();
         notify();
      }

      /** exit */
      public synchronized void dispose() {
         // notify wakes a paused wait, and a thread inside its 75 ms sleep sees the flag right
         // after it wakes.
         disposed = true;
         notify();
      }

      /** get animation value */
      public float getValue() {
         return value;
      }

      private void reset() {
         value = 0;
         inc = true;
      }

      /**
       * run
       */
      public void run() {
         while(!disposed) {
            try {
               // Inside this Thread subclass, sleep(75) resolves to Thread.sleep, not
               // MoveBox.sleep.
               sleep(75);
            }
            catch(InterruptedException e) {
               // ignore
            }

            if(disposed) {
               break;
            }

            synchronized(this) {
               if(paused) {
                  try {
                     wait();
                  }
                  catch(InterruptedException e) {
                     // ignore
                  }
               }
            }

            if(disposed) {
               break;
            }

            // Each 75 ms tick moves the value by 0.025, so a sweep from 0 to 1 takes about 40
            // ticks, about 3 seconds, before the direction flips.
            value += inc ? 0.025 : -0.025;

            if(value >= 1f) {
               inc = false;
            }
            else if(value <= 0f) {
               inc = true;
            }

            // Repaints the whole box, whose paint reads the value through getValue.
            MoveBox.this.repaint();
         }
      }

      private boolean paused;
      private boolean inc;
      private float value;
      private boolean disposed;
   }

   private static Image CONCATENATION_ICON;
   private static Image JOIN_ICON;
   private static Image CONDITION_ICON;

   private WSObject wsobj;
   private WSObject mobj;
   private Point pos;
   private int op;
   private MLabel tlabel;
   private GridPane pane;
   private AnimateRunner runner;
}
