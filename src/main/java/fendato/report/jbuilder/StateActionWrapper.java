/*
 * Exposes report-designer toggles as IDE state actions: section insertion, grid, ruler,
 * snap-to-grid, layout view, text alignment and justification. The stateOf key given at
 * construction picks which toggle an instance controls. Each entry point first resolves the active
 * browser's viewer for its active node. It does nothing, or reports false, unless that viewer is a
 * DesignerPaneAddin. actionPerformed forwards a click to the matching design action, getState
 * reads the toggle from the design pane or the selected element, and setState writes it back.
 * Design action classes are loaded by name on first use and cached in static fields shared by
 * every instance.
 */
package fendato.report.jbuilder;

import com.borland.jbuilder.node.JBProject;
import com.borland.primetime.actions.StateAction;
import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.NodeViewer;
import com.borland.primetime.node.Node;

import fendato.report.ReportElement;
import fendato.report.StyleConstants;
import fendato.report.design.DesignView;
import fendato.report.design.StyleDesignView;
import fendato.report.design.action.DesignAction;
import fendato.report.design.action.PanelAction;
import fendato.report.internal.TextBased;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Action wrapper for designer items that have an on/off state.
 */
public class StateActionWrapper extends StateAction {

  /**
   * Keys that select the toggle; they are matched with equals against stateOf, so any other value
   * makes actionPerformed and setState do nothing and getState return false.
   */
  public static String FORMAT_HorizontalFormatting = "HorizontalFormatting";
  public static String INSERT_Body = "Body";
  public static String INSERT_Footer = "Footer";
  public static String INSERT_Header = "Header";
  public static String VIEW_Grid = "Grid";
  public static String VIEW_Layout_View = "LayoutView";
  public static String VIEW_Ruler = "Ruler";
  public static String VIEW_Snap_To_Grid = "SnapToGrid";
  public static String ALIGN_Left = "JustifyLeft";
  public static String ALIGN_Center = "JustifyCenter";
  public static String ALIGN_Right = "JustifyRight";
  public static String ALIGN_Justify = "JustifyFull";

  /**
   * Placement markers shared with BrowserActionWrapper; the constructor compares type to
   * TOOLBAR_ITEM by reference, so callers should pass this constant itself rather than an equal
   * string.
   */
  public static String MENU_ITEM = BrowserActionWrapper.MENU_ITEM;
  public static String TOOLBAR_ITEM = BrowserActionWrapper.TOOLBAR_ITEM;

  /**
   * Design action that supplies label, mnemonic and icon, and whose label becomes the command
   * string of events forwarded by actionPerformed.
   */
  private DesignAction action;
  /**
   * Key naming the controlled toggle; stays empty unless a constructor sets it.
   */
  private String stateOf = "";

  public StateActionWrapper(String stateOf) {
    super();
    this.stateOf = stateOf;
  }

  public StateActionWrapper(DesignAction action, boolean b, String stateOf,
    String type)
  {
    // Label, mnemonic and tooltip all come from the design action; the icon is passed only for
    // toolbar items, so menu items show text only, and b is the initial checked state.
    super(action.getLabel(), action.getMnemonic(), action.getLabel(),
      type == TOOLBAR_ITEM ? action.getIcon() : null, b);
    this.action = action;
    this.stateOf = stateOf;
  }

  /**
   * Forwards a click to the design action for this key, with the design pane as event source and
   * the wrapped action's label as command. Horizontal wrap, grid, ruler and snap go through static
   * MenuAddin actions; the others are looked up by class with DesignAction.findAction.
   */
  public void actionPerformed(Browser browser) {
    Node node = Browser.getActiveBrowser().getActiveNode();
    NodeViewer viewer = Browser.getActiveBrowser().getActiveViewer(node);

    // instanceof is false for null, so this also returns when there is no active viewer.
    if (!(viewer instanceof DesignerPaneAddin)) {
      return;
    }

    DesignerPaneAddin panelAddin = (DesignerPaneAddin) viewer;
    if (panelAddin == null || panelAddin.getDesignPane() == null) {
      return;
    }

    if (stateOf.equals(FORMAT_HorizontalFormatting)) {
      MenuAddin.horizontalWrapAction.actionPerformed(
        new java.awt.event.ActionEvent(panelAddin.getDesignPane(),
          java.awt.event.ActionEvent.ACTION_PERFORMED,
          action.getLabel()));
    } else if (stateOf.equals(INSERT_Body)) {
      // The class is resolved only the first time and then kept in bodyActionClass, so later
      // clicks skip Class.forName; a missing class surfaces as NoClassDefFoundError from
      // loadClass.
      DesignAction.findAction(bodyActionClass == null ?
        (bodyActionClass = loadClass(
          "fendato.report.design.action.BodyAction")) :
        bodyActionClass).actionPerformed(
        new java.awt.event.ActionEvent(panelAddin.getDesignPane(),
          java.awt.event.ActionEvent.ACTION_PERFORMED,
          action.getLabel()));
    } else if (stateOf.equals(INSERT_Footer)) {
      DesignAction.findAction(footerActionClass == null ?
        (footerActionClass = loadClass(
          "fendato.report.design.action.FooterAction")) :
        footerActionClass).actionPerformed(
        new java.awt.event.ActionEvent(panelAddin.getDesignPane(),
          java.awt.event.ActionEvent.ACTION_PERFORMED,
          action.getLabel()));
    } else if (stateOf.equals(INSERT_Header)) {
      DesignAction.findAction(headerActionClass == null ?
        (headerActionClass = loadClass(
           "fendato.report.design.action.HeaderAction")) :
        headerActionClass).actionPerformed(
          new java.awt.event.ActionEvent(panelAddin.getDesignPane(),
            java.awt.event.ActionEvent.ACTION_PERFORMED,
          action.getLabel()));
    } else if (stateOf.equals(VIEW_Grid)) {
      MenuAddin.gridAction.actionPerformed(
        new java.awt.event.ActionEvent(panelAddin.getDesignPane(),
          java.awt.event.ActionEvent.ACTION_PERFORMED,
          action.getLabel()));
    } else if (stateOf.equals(VIEW_Layout_View)) {
      // The design pane is cast to StyleDesignView here, so this branch throws ClassCastException
      // if the pane is any other view type.
      DesignAction.findAction(layoutToolActionClass == null ?
        (layoutToolActionClass = loadClass(
          "fendato.report.design.action.LayoutToolAction")) :
        layoutToolActionClass).actionPerformed(
          new java.awt.event.ActionEvent(
		(StyleDesignView)panelAddin.getDesignPane(),
            java.awt.event.ActionEvent.ACTION_PERFORMED,
            action.getLabel()));
    } else if (stateOf.equals(VIEW_Ruler)) {
      MenuAddin.rulerAction.actionPerformed(
        new java.awt.event.ActionEvent(panelAddin.getDesignPane(),
          java.awt.event.ActionEvent.ACTION_PERFORMED,
          action.getLabel()));
    } else if (stateOf.equals(VIEW_Snap_To_Grid)) {
      MenuAddin.snapGridAction.actionPerformed(
        new java.awt.event.ActionEvent(panelAddin.getDesignPane(),
          java.awt.event.ActionEvent.ACTION_PERFORMED,
          action.getLabel()));
    } else if (stateOf.equals(ALIGN_Left)) {
      DesignAction.findAction(leftAlignActionClass == null ?
        (leftAlignActionClass = loadClass(
           "fendato.report.design.action.LeftAlignAction")) :
        leftAlignActionClass).actionPerformed(
        new java.awt.event.ActionEvent(panelAddin.getDesignPane(),
          java.awt.event.ActionEvent.ACTION_PERFORMED,
          action.getLabel()));
    } else if (stateOf.equals(ALIGN_Center)) {
      DesignAction.findAction(centerAlignActionClass == null ?
        (centerAlignActionClass = loadClass(
          "fendato.report.design.action.CenterAlignAction")) :
        centerAlignActionClass).actionPerformed(
        new java.awt.event.ActionEvent(panelAddin.getDesignPane(),
          java.awt.event.ActionEvent.ACTION_PERFORMED,
          action.getLabel()));
    } else if (stateOf.equals(ALIGN_Right)) {
      DesignAction.findAction(rightAlignActionClass == null ?
        (rightAlignActionClass = loadClass(
          "fendato.report.design.action.RightAlignAction")) :
          rightAlignActionClass).actionPerformed(
        new java.awt.event.ActionEvent(panelAddin.getDesignPane(),
          java.awt.event.ActionEvent.ACTION_PERFORMED,
          action.getLabel()));
    } else if (stateOf.equals(ALIGN_Justify)) {
      // Reads the report's current alignment, not the selected element's alignment that getState
      // uses through getAlignment.
      int alignment = panelAddin.getIDEDesignView().getReport().
        getCurrentAlignment();

      // the event source is the toolbar button of the current alignment
      if (alignment == StyleConstants.H_LEFT) {
        // Sends JustifyAction with the left-align toolbar component as source; if the alignment
        // matches none of H_LEFT, H_CENTER or H_RIGHT, no branch runs and the click is dropped.
        DesignAction.findAction(justifyActionClass == null ?
          (justifyActionClass = loadClass(
            "fendato.report.design.action.JustifyAction")) :
          justifyActionClass).actionPerformed(
            new java.awt.event.ActionEvent(
              DesignAction.findAction(leftAlignActionClass ==
                null ? (leftAlignActionClass = loadClass(
                  "fendato.report.design.action.LeftAlignAction")) :
                leftAlignActionClass).getToolbarComponent(),
              java.awt.event.ActionEvent.ACTION_PERFORMED,
              action.getLabel()));
      } else if (alignment == StyleConstants.H_CENTER) {
         DesignAction.findAction(justifyActionClass == null ?
        (justifyActionClass = loadClass(
          "fendato.report.design.action.JustifyAction")) :
        justifyActionClass).actionPerformed(
        new java.awt.event.ActionEvent(
          DesignAction.findAction(centerAlignActionClass
          == null ? (centerAlignActionClass = loadClass(
            "fendato.report.design.action.CenterAlignAction")) :
          centerAlignActionClass).getToolbarComponent(),
            java.awt.event.ActionEvent.ACTION_PERFORMED,
            action.getLabel()));
      } else if (alignment == StyleConstants.H_RIGHT) {
         DesignAction.findAction(justifyActionClass == null ?
        (justifyActionClass = loadClass(
         "fendato.report.design.action.JustifyAction")) :
         justifyActionClass).actionPerformed(
         new java.awt.event.ActionEvent(
           DesignAction.findAction(rightAlignActionClass
           == null ? (rightAlignActionClass = loadClass(
             "fendato.report.design.action.RightAlignAction")) :
            rightAlignActionClass).getToolbarComponent(),
            java.awt.event.ActionEvent.ACTION_PERFORMED,
            action.getLabel()));
      }
    }
  }

  /**
   * Returns the toggle's current value for its menu item or button; every path without a design
   * viewer, or with an unknown key, yields false, and horizontal formatting always reads
   * unchecked.
   */
  public boolean getState(Object context) {
    Node node = Browser.getActiveBrowser().getActiveNode();
    NodeViewer viewer = null;

    // Only this method guards the viewer lookup; any Throwable, Errors included, is turned into an
    // unchecked result instead of propagating.
    try {
      viewer = Browser.getActiveBrowser().getActiveViewer(node);
    } catch (Throwable t) {
      return false;
    }

    if (viewer == null) {
      return false;
    }

    if (!(viewer instanceof DesignerPaneAddin)) {
      return false;
    }

    DesignerPaneAddin panelAddin = (DesignerPaneAddin) viewer;

    if (stateOf.equals(FORMAT_HorizontalFormatting)) {
      return false;
    } else if (stateOf.equals(INSERT_Body)) {
      if (panelAddin == null || panelAddin.getDesignPane() == null) {
        return false;
      }
      // Each section toggle compares the pane's target with its own fixed code (0 body, 512
      // footer, 256 header), so at most one of the three reads true at a time.
      return 0 == panelAddin.getDesignPane().getTarget();
    } else if (stateOf.equals(INSERT_Footer)) {
      if (panelAddin == null || panelAddin.getDesignPane() == null) {
        return false;
      }
      return 512 == panelAddin.getDesignPane().getTarget();
    } else if (stateOf.equals(INSERT_Header)) {
      if (panelAddin == null || panelAddin.getDesignPane() == null) {
        return false;
      }
      return 256 == panelAddin.getDesignPane().getTarget();
    } else if (stateOf.equals(VIEW_Grid)) {
      if (panelAddin == null || panelAddin.getDesignPane() == null) {
        return false;
      }
      return panelAddin.getDesignPane().isShowGrid();
    } else if (stateOf.equals(VIEW_Layout_View)) {
      if (panelAddin == null || panelAddin.getDesignPane() == null) {
        return false;
      }

      return panelAddin.getDesignPane().isEditLayout();
    } else if (stateOf.equals(VIEW_Ruler)) {
      if (panelAddin == null || panelAddin.getDesignPane() == null) {
        return false;
      }

      return panelAddin.getDesignPane().isShowRuler();
    } else if (stateOf.equals(VIEW_Snap_To_Grid)) {
      if (panelAddin == null || panelAddin.getDesignPane() == null) {
        return false;
      }

      return panelAddin.getDesignPane().isSnapToGrid();
    } else if (stateOf.equals(ALIGN_Left)) {
      // getAlignment prefers the selected element's alignment over the report default, so these
      // three reflect the selection when there is one.
      return getAlignment(panelAddin) == StyleConstants.H_LEFT;
    } else if (stateOf.equals(ALIGN_Center)) {
      return getAlignment(panelAddin) == StyleConstants.H_CENTER;
    } else if (stateOf.equals(ALIGN_Right)) {
      return getAlignment(panelAddin) == StyleConstants.H_RIGHT;
    } else if (stateOf.equals(ALIGN_Justify)) {
      getAlignment(panelAddin);
      boolean isJustify = false;
      ReportElement elem = null;
      // Justify state comes only from the selected element and only when it is TextBased; any
      // other selection, no selection, or no design view reads false.
      DesignView designView = panelAddin.getIDEDesignView();

      if (designView != null) {
        elem = designView.getCurrent();

        if (elem instanceof TextBased) {
          TextBased textBased = (TextBased)elem;
          isJustify = textBased.isJustify();
        }
      }

      return isJustify;
    }

    return false;
  }

  /**
   * Applies a toggle change from the IDE. Section toggles act only when switched on, and a false
   * state is ignored. They also set the PanelAction flags ab1, ab2 and ab3 so that exactly one is
   * selected: ab2 for body, ab3 for footer, ab1 for header.
   */
  public void setState(Object context, boolean state) {
    Node node = Browser.getActiveBrowser().getActiveNode();
    NodeViewer viewer = Browser.getActiveBrowser().getActiveViewer(node);

    if (!(viewer instanceof DesignerPaneAddin)) {
      return;
    }

    DesignerPaneAddin panelAddin = (DesignerPaneAddin) viewer;

    if (stateOf.equals(FORMAT_HorizontalFormatting)) {
      // do nothing
    } else if (stateOf.equals(INSERT_Body)) {
      if (state) {
        if (panelAddin == null || panelAddin.getDesignPane() == null) {
          return;
        }
        // For Body the flags are set only when a design pane exists and before the action runs;
        // Footer and Header run the action first and set the flags even without a pane.
        PanelAction.ab1.setSelected(!state);
        PanelAction.ab2.setSelected(state);
        PanelAction.ab3.setSelected(!state);
        // Sends the fixed command "Body" rather than the action label that actionPerformed uses.
        DesignAction.findAction(bodyActionClass == null ?
          (bodyActionClass = loadClass(
            "fendato.report.design.action.BodyAction")) :
            bodyActionClass).actionPerformed(
           new java.awt.event.ActionEvent(panelAddin.getDesignPane(),
             java.awt.event.ActionEvent.ACTION_PERFORMED, "Body"));
      }
    } else if (stateOf.equals(INSERT_Footer)) {
      if (state) {
        if (panelAddin != null && panelAddin.getDesignPane() != null) {
          DesignAction.findAction(footerActionClass == null ?
            (footerActionClass = loadClass(
              "fendato.report.design.action.FooterAction")) :
            footerActionClass).actionPerformed(
                new java.awt.event.ActionEvent(panelAddin.getDesignPane(),
                java.awt.event.ActionEvent.ACTION_PERFORMED, "Footer"));
        }

        PanelAction.ab1.setSelected(!state);
        PanelAction.ab2.setSelected(!state);
        PanelAction.ab3.setSelected(state);
      }
    } else if (stateOf.equals(INSERT_Header)) {
      if (state) {
        if (panelAddin != null && panelAddin.getDesignPane() != null) {
          DesignAction.findAction(headerActionClass == null ?
            (headerActionClass = loadClass(
              "fendato.report.design.action.HeaderAction")) :
            headerActionClass).actionPerformed(
              new java.awt.event.ActionEvent(panelAddin.getDesignPane(),
                java.awt.event.ActionEvent.ACTION_PERFORMED, "Header"));
        }

        PanelAction.ab1.setSelected(state);
        PanelAction.ab2.setSelected(!state);
        PanelAction.ab3.setSelected(!state);
      }
    } else if (stateOf.equals(VIEW_Grid)) {
      if (panelAddin == null || panelAddin.getDesignPane() == null) {
        return;
      }

      panelAddin.getDesignPane().setShowGrid(state);
    } else if (stateOf.equals(VIEW_Layout_View)) {
      if (panelAddin == null || panelAddin.getDesignPane() == null) {
        return;
      }

      // Unlike the other view toggles, layout mode is set on the IDE design view, although the
      // guard above checks the design pane.
      panelAddin.getIDEDesignView().setEditLayout(state);
    } else if (stateOf.equals(VIEW_Ruler)) {
      if (panelAddin == null || panelAddin.getDesignPane() == null) {
        return;
      }

      panelAddin.getDesignPane().setShowRuler(state);
    } else if (stateOf.equals(VIEW_Snap_To_Grid)) {
      if (panelAddin == null || panelAddin.getDesignPane() == null) {
        return;
      }

      panelAddin.getDesignPane().setSnapToGrid(state);
    } else if (stateOf.equals(ALIGN_Left)) {
      if (panelAddin == null || panelAddin.getDesignPane() == null) {
        return;
      }

      // Sets the pane's current alignment; getState reads the result back through getAlignment.
      panelAddin.getDesignPane().setCurrentAlignment(StyleConstants.H_LEFT);
    } else if (stateOf.equals(ALIGN_Center)) {
      if (panelAddin == null || panelAddin.getDesignPane() == null) {
        return;
      }

      panelAddin.getDesignPane().setCurrentAlignment(StyleConstants.H_CENTER);
    } else if (stateOf.equals(ALIGN_Right)) {
      if (panelAddin == null || panelAddin.getDesignPane() == null) {
        return;
      }

      panelAddin.getDesignPane().setCurrentAlignment(StyleConstants.H_RIGHT);
    } else if (stateOf.equals(ALIGN_Justify)) {
      if (panelAddin == null || panelAddin.getDesignPane() == null) {
        return;
      }
      ReportElement currElem = null;
      DesignView designView = panelAddin.getIDEDesignView();

      // Justification is applied only when an element is selected and it is TextBased; otherwise
      // the call has no effect.
      if (designView.getCurrent() != null) {
        currElem = designView.getCurrent();

        if (currElem instanceof TextBased) {
          panelAddin.getDesignPane().setCurrentJustify(state);
        }
      }
    }
  }

  /**
   * Enablement depends only on the browser's active node, not on the viewer that the other methods
   * check.
   */
  public void update(Browser browser) {
    disableStateItem(browser);
  }

  private void disableStateItem(Browser browser) {
    Node currNode = browser.getActiveNode();

    // Enabled only for a StyleReportFileNode whose project is a JBProject; any other node type, or
    // a null node, disables the item.
    if (currNode instanceof StyleReportFileNode &&
      currNode.getProject() instanceof JBProject)
    {
      setEnabled(true);
      return;
    }

    setEnabled(false);
  }

  /**
   * Returns the selected element's alignment when there is one, otherwise the report's current
   * alignment, and 0 when there is no pane or design view. Example: a report default of H_LEFT
   * with a selected element set to H_RIGHT gives H_RIGHT, so the Right toggle reads checked.
   */
  private int getAlignment(DesignerPaneAddin panelAddin) {
    int alignment = 0;

    if (panelAddin != null && panelAddin.getDesignPane() != null) {
      DesignView designView = panelAddin.getIDEDesignView();
      ReportElement currElem = null;

      if (designView != null) {
        alignment = designView.getReport().getCurrentAlignment();
        currElem = null;

        if (designView.getCurrent() != null) {
          currElem = designView.getCurrent();
          alignment = currElem.getAlignment();
        }
      }
    }

    return alignment;
  }

  /**
   * Resolves a class by name for the lazy caches; ClassNotFoundException is rethrown as the
   * unchecked NoClassDefFoundError carrying the same message.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch(ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Caches filled by the first lookup from any instance; because they are static, every wrapper
   * reuses the loaded class afterwards.
   */
  static Class bodyActionClass;
  static Class footerActionClass;
  static Class headerActionClass;
  static Class layoutToolActionClass;
  static Class leftAlignActionClass;
  static Class centerAlignActionClass;
  static Class rightAlignActionClass;
  static Class justifyActionClass;
}
