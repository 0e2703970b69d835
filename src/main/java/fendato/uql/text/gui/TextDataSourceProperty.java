package fendato.uql.text.gui;

import fendato.uql.XDataSource;
import fendato.uql.XQuery;
import fendato.uql.service.QueryRegistry;
import fendato.uql.text.TextDataSource;
import fendato.uql.text.TextOutput;
import fendato.uql.text.TextQuery;
import fendato.uql.xml.gui.XMLDataSourceProperty;
import fendato.util.Catalog;

import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * TextDataSourceProperty provides gui components to edit
 * common data source properties and get/set methods.
 * The TextDataSourceOutputPropert is appended to the standard
 * XMLDataSourceProperty gui panel.
 */
public class TextDataSourceProperty extends XMLDataSourceProperty {
   /**
    * Construct a TextDataSourceProperty object.
    */
   public TextDataSourceProperty() {
      // Field initializers run only after super(false) returns, so outputPane already exists here.
      super(false);
      folder.add(outputPane, Catalog.getCatalog().getString("Output"));

      // replace item listener
      itemLT.removeListSelectionListener(itemListener);
      // requestListener calls itemListener first, so the base list behaviour is kept, and it also
      // syncs the output pane.
      itemLT.addListSelectionListener(requestListener);
   }

   /**
    * Set the data source to be edited.
    * @param obj the specified data source.
    */
   public void setDataSource(XDataSource obj) {
      // Clear the changed flag so edits from the previous data source are not flushed into the new
      // one.
      outputPane.setValueChangedState(false);
      super.setDataSource(obj);
      // Detach while loading, so populating the pane does not mark the property as changed.
      outputPane.removeChangeListener(outputChangeListener);
      outputPane.setDataSource((TextDataSource) obj);
      outputPane.addChangeListener(outputChangeListener);
   }

   /**
    * Get original the data source that is being edited.
    */
   public XDataSource getOriginalDataSource() {
      return super.getDataSource();
   }

   /**
    * Get the data source that is being edited.
    */
   public XDataSource getDataSource() {
      if(isValueChanged()) {
         // Pending output edits must be written into the data source before it is handed out.
         outputPane.updateQuery();
      }

      // update the options of the text queries that use this data source
      TextDataSource tds = (TextDataSource) super.getDataSource();
      QueryRegistry registry = QueryRegistry.getRegistry();
      String[] queries = registry.getQueryNames();

      for(int i = 0; i < queries.length; i++) {
         XQuery q = registry.getQuery(queries[i]);
         XDataSource xds = q.getDataSource();

         // Queries are matched by data source name, not identity. Only their first-header-row flag
         // is refreshed.
         if(xds != null && Objects.equals(tds.getName(), xds.getName()) && q instanceof TextQuery) {
            String request = ((TextQuery)q).getRequest();
            TextOutput output = (TextOutput)((TextDataSource)xds).getRequestOutputType(request);

            if(output != null) {
               // update output type
               ((TextQuery)q).setFirstHeaderRow(output.isFirstHeaderRow());
            }
         }
      }

      return tds;
   }

   /**
    * Set the tab to be enabled.
    */
   protected void setEnabled() {
      super.setEnabled();

      // This can be null if reached during the superclass constructor, before outputPane is
      // assigned.
      if(outputPane != null) {
         outputPane.setEnabled(itemLT.getSelectedIndex() >= 0);
      }
   }

   /**
    * Request selection listener.
    */
   ListSelectionListener requestListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
         itemListener.valueChanged(e);
         String name = (String) itemLT.getSelectedValue();

         if(name != null) {
            // Detached so that setOutput below does not report a change.
            outputPane.removeChangeListener(outputChangeListener);

            // Save edits made under the previously selected request before the pane switches to
            // the new one.
            if(outputPane.isValueChanged()) {
               TextDataSource tds = (TextDataSource) TextDataSourceProperty.super.getDataSource();
               TextOutput output = (TextOutput) tds.getRequestOutputType(lastSelected);

               if(output != null) {
                  outputPane.updateQuery();
               }
            }

            outputPane.setOutput(name);
            outputPane.addChangeListener(outputChangeListener);
         }

         // This is recorded even when the selection is cleared.
         lastSelected = name;
      }
   };
   /**
    * Change listener.
    */
   ChangeListener outputChangeListener = new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
         valueChanged();
      }
   };

   private TextDataSourceOutputProperty outputPane = new TextDataSourceOutputProperty();
   private String lastSelected;
}
