/*
 * A two-tab wizard for queries on text data. The data pane picks a request from the text data
 * source, and the fields pane lists the output columns of that request. setQuery loads an existing
 * TextQuery into both panes, turning its stored column indexes back into output column names and
 * aliases. getQuery does the reverse: it turns the fields selection into column indexes over a
 * clone of the request's output table spec. setQuery must run before getQuery, because getQuery
 * uses the query and data source that setQuery stores. Listeners on both panes rebuild the field
 * list and recompute whether finish is enabled.
 */
package fendato.uql.text.gui;

import fendato.report.ReportLog;
import fendato.uql.XNode;
import fendato.uql.XQuery;
import fendato.uql.path.XSelection;
import fendato.uql.schema.StringType;
import fendato.uql.schema.XTypeNode;
import fendato.uql.text.TextDataSource;
import fendato.uql.text.TextOutput;
import fendato.uql.text.TextQuery;
import fendato.uql.util.gui.FieldsPane;
import fendato.uql.util.gui.QueryWizardPane;
import fendato.uql.util.gui.RequestPane;
import fendato.util.Catalog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Query wizard for text data.
 */
public class TextQueryWizard extends QueryWizardPane {
   /**
    * Create text query wizard dialog.
    */
   public TextQueryWizard() {
      super();

      folder.add(dataPane, Catalog.getCatalog().getString("Data"));
      folder.add(fieldsPane, Catalog.getCatalog().getString("Fields"));

      dataPane.addActionListener(dataListener);
      fieldsPane.addActionListener(fieldsListener);

      // Sets the initial finish button state from whatever the panes hold right after
      // construction.
      setEnabled();
   }

   /**
    * Set the session. Not used by this wizard.
    */
   public void setSession(Object obj){
   }

   /**
    * Set current text query.
    */
   public void setQuery(XQuery query) {
      xquery = (TextQuery) query;
      xds = (TextDataSource) query.getDataSource();

      dataPane.refresh(xds);
      dataPane.setRequest(xquery.getRequest());
      // The field tree must exist before setSelection below, because the fields pane finds columns
      // under its "output" root.
      populateFieldsPane(xquery.getRequest());

      if(xquery.getTableSpec() != null) {
	 XSelection sel = xquery.getTableSpec();
	 int[] cols = xquery.getSelectedCols();
	 XSelection sel2 = new XSelection();
	 TextOutput out = (TextOutput)
	    xds.getRequestOutputType(xquery.getRequest());

	 // If the request has no output type, sel2 stays empty and the pane gets an empty selection.
	 if(out != null) {
	    XSelection ooutSel = out.getTableSpec();

	    // For example, cols {2, 0} makes selection column 0 the output column at index 2, using
	    // the alias the query stored for index 2; column 1 likewise comes from index 0.
	    for(int i = 0; i < cols.length; i++) {
	       sel2.addColumn(ooutSel.getAlias(cols[i]));
	       sel2.setAlias(i, sel.getAlias(cols[i]));
	    }
	 }

	 fieldsPane.setSelection(sel2);
      }
   }

   /**
    * Get text query.
    */
   public XQuery getQuery() {
      xquery.setRequest(dataPane.getRequest());
      TextOutput out = (TextOutput)
	 xds.getRequestOutputType(xquery.getRequest());

      // With no output type for the request, no columns are selected.
      if(out == null) {
	 xquery.setSelectedCols(new int[0]);
	 xquery.setTableSpec(new XSelection());
	 return xquery;
      }

      XSelection selection = fieldsPane.createSelection();
      // Aliases are set on the clone rather than on the spec the output type returned.
      XSelection outSel = (XSelection) out.getTableSpec().clone();
      int[] cols = new int[selection.getColumnCount()];

      for(int i = 0; i < cols.length; i++) {
	 // Maps the field's name back to its output column, then to that column's position, which
	 // becomes the stored index.
	 String name = outSel.getAliasColumn(selection.getColumn(i));
	 String alias = selection.getAlias(i);
	 cols[i] = outSel.indexOf(name);

	 // A null or blank alias keeps the output column's existing alias.
	 if(alias != null && alias.length() > 0) {
	    outSel.setAlias(cols[i], alias);
	 }
      }

      xquery.setSelectedCols(cols);
      xquery.setTableSpec(outSel);

      return xquery;
   }

   /**
    * Finish the wizard.
    */
   public boolean finish() {
      return super.finish();
   }

   /**
    * Determines if the finish button is enable.
    */
   protected void setEnabled() {
      super.setEnabled();

      // Finish requires at least one request node and at least one selected field.
      finishB.setEnabled(dataPane.getListNodes().length > 0 &&
			 fieldsPane.getListNodes().length > 0);
   }

   /**
    * Put the output fields to the field selection input model.
    */
   private void populateFieldsPane(String request) {
      if(request == null) {
	 return;
      }

      TextOutput out =
	 (TextOutput) xds.getRequestOutputType(request);

      if(out != null) {
	 XTypeNode root = new XTypeNode("output");
	 XSelection selection = out.getTableSpec();

	 // A null table spec leaves the "output" root with no children.
	 for(int i = 0; selection != null && i < selection.getColumnCount(); i++) {
	    root.addChild(new StringType(selection.getAlias(i)));
	 }

	 fieldsPane.setRoot(root);
      }
   }

   ActionListener dataListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	 try {
	    XNode[] nodes = dataPane.getListNodes();

	    if(nodes.length > 0) {
	       // The first listed node's name is treated as the request whose output fills the field
	       // tree.
	       populateFieldsPane(nodes[0].getName()); // populate from request
	    }
	 }
	 catch(Exception ex) {
	    ReportLog.print(ex);
	 }

	 setEnabled();
      }
   };

   ActionListener fieldsListener = new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
	 setEnabled();

	 // Adding or removing fields clears all aliases in the fields pane.
	 if("add".equals(evt.getActionCommand()) ||
	    "remove".equals(evt.getActionCommand())) {
	    // clean up
	    fieldsPane.clearAliases();
	 }
      }
   };

   private TextDataSource xds;
   private TextQuery xquery;
   private RequestPane dataPane = new RequestPane();
   private FieldsPane fieldsPane = new FieldsPane(false) {
      // add the prefix: output.
      protected XNode findTreeNode(String name) {
	 // Field nodes sit under the root named "output", so bare column names are prefixed to match
	 // the tree paths.
	 return super.findTreeNode("output." + name);
      }

      protected boolean supportsOrdering() {
	 return false;
      }
   };
}
