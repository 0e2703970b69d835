/*
 * Builds the report designer's "Insert" menu for regions, with a "Basic Element" submenu and a
 * "Special Field" submenu whose items each insert one kind of element into the current design
 * view. Each item is created only when DesignEnv.includeAction accepts its menu path, so the
 * environment decides which entries appear. Every item is wired to an anonymous listener field
 * that calls the matching insert method on the view returned by getDesignView, always passing
 * true.
 */
package fendato.report.design;

import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.DesignEnv;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Menu for insert region of ReportDesigner
 *
 */
class EditRegionInsertMenu extends JMenu {
   /**
    * Leaves the view null; the listeners fetch the view through getDesignView only when an item is
    * clicked.
    */
   public EditRegionInsertMenu() {
      this(null);
   }

   public EditRegionInsertMenu(DesignView view) {
      // Field initializers such as catalog have not run yet when the superclass constructor is
      // called, so the menu title is looked up from Catalog directly.
      super(Catalog.getCatalog().getString("Insert"));
      this.view = view;

      // Category: Basic Element
      JMenu regionCMBasic = new JMenu(catalog.getString("Basic Element"));
      // The submenu is attached before any of its items are known, so it stays in the menu even
      // when every entry below is excluded.
      this.add(regionCMBasic);
      JMenuItem mitem;

      // Action paths follow the pattern "Region->Insert->category->item", matching the visible
      // menu structure.
      if(DesignEnv.includeAction("Region->Insert->Basic Element->Text")) {
         regionCMBasic.add(mitem = new JMenuItem(catalog.getString("Text")));
         mitem.addActionListener(regionTextListener);
      }

      if(DesignEnv.includeAction("Region->Insert->Basic Element->Text Box")) {
         regionCMBasic.add(mitem = new JMenuItem(catalog.getString("Text Box")));
         mitem.addActionListener(regionTextboxListener);
      }

      if(DesignEnv.includeAction("Region->Insert->Basic Element->Image")) {
         regionCMBasic.add(mitem = new JMenuItem(catalog.getString("Image")));
         mitem.addActionListener(regionImageListener);
      }

      if(DesignEnv.includeAction("Region->Insert->Basic Element->Chart")) {
         regionCMBasic.add(mitem = new JMenuItem(catalog.getString("Chart")));
         mitem.addActionListener(regionChartListener);
      }

      if(DesignEnv.includeAction("Region->Insert->Basic Element->Table")) {
         regionCMBasic.add(mitem = new JMenuItem(catalog.getString("Table")));
         mitem.addActionListener(regionTableListener);
      }

      // Cube needs two checks: the "Server" component must be available, and its action path must
      // be included.
      if(Tool.isComponentAvailable("Server") &&
         DesignEnv.includeAction("Region->Insert->Basic Element->Cube"))
      {
         regionCMBasic.add(mitem = new JMenuItem(catalog.getString("Cube")));
         mitem.addActionListener(regionCubeListener);
      }

      if(DesignEnv.includeAction("Region->Insert->Basic Element->Painter")) {
         regionCMBasic.add(mitem = new JMenuItem(catalog.getString("Painter")));
         mitem.addActionListener(regionPainterListener);
      }

      if(DesignEnv.includeAction("Region->Insert->Basic Element->Separator")) {
         regionCMBasic.add(mitem = new JMenuItem(catalog.getString(
            "Separator")));
         mitem.addActionListener(regionSeparatorListener);
      }

      // Category: Special Field
      JMenu regionCMSpecial = new JMenu(catalog.getString("Special Field"));
      this.add(regionCMSpecial);

      if(DesignEnv.includeAction("Region->Insert->Special Field->Bean")) {
         regionCMSpecial.add(mitem = new JMenuItem(catalog.getString("Bean") +
                                                   "..."));
         // Only the special field entries get mnemonics and a trailing "...", which sets them
         // apart from the basic elements.
         mitem.setMnemonic('D');
         mitem.addActionListener(beanListener);
      }

      if(DesignEnv.includeAction("Region->Insert->Special Field->Running total")) {
         regionCMSpecial.add(mitem = new JMenuItem(catalog.getString("Running Total")+"..."));
         mitem.setMnemonic('R');
         mitem.addActionListener(regionRunningTotalListener);
      }
   }

   /**
    * Get design view.
    */
   public DesignView getDesignView() {
      return view;
   }

   /**
    * The listeners are field initializers, so they already exist when the constructor body
    * registers them on the items.
    */
   ActionListener regionTableListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         getDesignView().insertTable(5, 5, true);
      }
   };

   ActionListener regionCubeListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         getDesignView().insertCube(true);
      }
   };

   ActionListener regionTextListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         getDesignView().insertText(true);
      }
   };

   ActionListener regionTextboxListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         getDesignView().insertTextBox(true);
      }
   };

   ActionListener regionChartListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         getDesignView().insertChart(5, true);
      }
   };

   ActionListener regionImageListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         getDesignView().insertImage(true);
      }
   };

   ActionListener regionPainterListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         getDesignView().insertPainter(true);
      }
   };

   ActionListener regionSeparatorListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         getDesignView().insertSeparator(true);
      }
   };

   ActionListener regionRunningTotalListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         getDesignView().insertRunningTotal(true);
      }
   };

   ActionListener beanListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         getDesignView().insertBean(true);
      }
   };

   /**
    * Initialized before the constructor body runs, so the item labels above can use it, but the
    * super call cannot.
    */
   Catalog catalog = Catalog.getCatalog();
   DesignView view;
}
