/*
 * Shows a modal dialog that lists the data sources whose domain has at least one cube and shows
 * the selected source's description under the list. The static show method builds the dialog,
 * shows it through Tool.show, and then reads the list selection. The cancelled flag stays true
 * unless OK or a double click runs submitForm, and it decides whether that selection or null is
 * returned. The constructor builds the list, the description area and the buttons, and then
 * populate fills the list from the repository, sorted, with the first name selected.
 */
package fendato.report.design.binding;

import fendato.report.ReportLog;
import fendato.uql.XDomain;
import fendato.uql.XRepository;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * DomainSelectDialog, this class represents the main class that lists out all
 * domains and their description.
 *
 */
public class DomainSelectDialog extends JDialog {
   /**
    * Show the dialog and return the selected domain name.
    * @param owner the frame that pops up this dialog.
    * @param repository the specified repository.
    * @param cat a catalog object which contains locale information.
    * @return the selected domain name, or null if the dialog was cancelled.
    */
   public static String show(Frame owner, XRepository repository, Catalog cat) {
      DomainSelectDialog dlg = new DomainSelectDialog(owner, repository, cat);
      Tool.show(dlg);

      // Closing the window or pressing Cancel leaves cancelled true, so null is returned. After OK
      // on an empty list, getSelectedValue is null as well.
      return (!dlg.cancelled) ? (String) dlg.list.getSelectedValue(): null;
   }

   /**
    * Private Constructor that constructs the DomainSelectDialog.
    * @param owner the frame that pops up this dialog.
    * @param repository the specified repository.
    * @param cat a catalog object which contains locale information.
    */
   private DomainSelectDialog(Frame owner, XRepository repository, Catalog cat) {
      // The true argument makes the dialog modal.
      super(owner, true);

      model = new DefaultListModel<>();
      list = new JList<>(model);
      descriptionScroll = new JScrollPane();
      descriptionText = new JTextArea();
      cmdPanel = new CommandPanel();
      okButton = new JButton();
      cancelButton = new JButton();

      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      setTitle(cat.getString("Select Domain"));
      centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));

      list.setCellRenderer(new DefaultListCellRenderer() {
         @Override
         public Component getListCellRendererComponent(
            JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus)
         {
            final JLabel label = (JLabel) super
               .getListCellRendererComponent(list, value, index, isSelected,
                                             cellHasFocus);

            if(value != null) {
               // Only the shown text is localized through the REPORT catalog. The model keeps the
               // raw data source name, and show returns that raw name.
               label.setText(
                  Catalog.getCatalog(null, Catalog.REPORT).getString(
                     value.toString()));
            }

            return label;
         }
      });

      list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      list.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {
            // A double click accepts the clicked selection in the same way as the OK button.
            if(e.getClickCount() == 2) {
               submitForm();
            }
         }
      });

      listScroll.setBorder(BorderFactory.createTitledBorder(BorderFactory.
         createEtchedBorder(), cat.getString("Domains")));
      listScroll.setViewportView(list);
      centerPanel.add(listScroll);

      // Gives the read-only description area the button background colour of the current look and
      // feel.
      descriptionText.setBackground(
         UIManager.getDefaults().getColor("Button.background"));
      descriptionText.setEditable(false);
      descriptionText.setFont(new Font("Dialog", Font.PLAIN , 12));
      descriptionText.setLineWrap(true);
      descriptionText.setWrapStyleWord(true);
      descriptionText.setRows(6);
      descriptionText.setColumns(40);

      descriptionScroll.setBorder(BorderFactory.createTitledBorder(
                 BorderFactory.createEtchedBorder(),
                 cat.getString("Description")));
      descriptionScroll.setViewportView(descriptionText);
      centerPanel.add(descriptionScroll);

      getContentPane().add(centerPanel, BorderLayout.CENTER);

      okButton.setText(cat.getString("OK"));
      okButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            submitForm();
         }
      });
      cmdPanel.add(okButton);

      cancelButton.setText(cat.getString("Cancel"));
      cancelButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent evt) {
            cancelForm();
         }
      });
      cmdPanel.add(cancelButton);

      getContentPane().add(cmdPanel, BorderLayout.SOUTH);
      // Pressing Enter in the dialog triggers OK.
      getRootPane().setDefaultButton(okButton);

      // Runs after the list and the description area exist and before pack, so the packed size
      // includes the filled list.
      populate(repository);

      pack();
   }

   /**
    * Get all domains and populate the list.
    * @param repository the repository providing the domains.
    */
   private void populate(XRepository repository) {
      try {
         // The listener below looks up domains by list index, so the model order must match this
         // array. Both come from this one array after the sort, and the names are added in array
         // order.
         final String[] domains = getOlapDataSources(repository);

         list.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
               int sel = list.getSelectedIndex();

               if(sel >= 0) {
                  try {
                     // For example, selecting the third row shows the description of domains[2].
                     // If that lookup throws, the error is logged and the previous text stays.
                     descriptionText.setText(repository.getDataSource(domains[sel]).
                                              getDescription());
                  }
                  catch(Exception ue) {
                     ReportLog.print(ue, ReportLog.ERROR);
                  }
               }
            }
         });

         // sort domains for displaying friendly (sorted) hierachy
         if(domains.length > 0) {
            Tool.qsort(domains, true);

            for(int i = 0; i < domains.length; i++) {
               model.addElement(domains[i]);
            }

            // Selecting row 0 fires the selection listener, so the first description is already
            // shown when the dialog opens.
            list.setSelectedIndex(0);
         }
      }
      catch(Exception ex) {
         // If the repository fails, the error is logged and the dialog still opens with whatever
         // was added, possibly an empty list.
         ReportLog.print(ex, ReportLog.ERROR);
      }
   }

   /**
    * Cancels the things that were done in this dialog.
    */
   private void cancelForm() {
      this.dispose();
   }

   /**
    * Accepts the selected domain and closes the dialog.
    */
   private void submitForm() {
      // This is the only place cancelled becomes false, so only OK and a double click count as
      // acceptance.
      cancelled = false;
      this.dispose();
   }

   /**
    * Get the names of the data sources whose domain contains cubes.
    */
   private String[] getOlapDataSources(XRepository repository)
      throws Exception
   {
      String[] dataSources = repository.getDataSourceNames();
      ArrayList<String> dsList = new ArrayList<>();

      for(int i = 0; i < dataSources.length; i++) {
         XDomain domain = repository.getDomain(dataSources[i]);

         // A source is kept only if its domain exists and its cube enumeration is non-null and not
         // empty. For example, three sources where one domain has no cubes give two names.
         if(domain != null && domain.getCubes() != null &&
            domain.getCubes().hasMoreElements())
         {
            dsList.add(dataSources[i]);
         }
      }

      String[] olapSources = new String[dsList.size()];
      dsList.toArray(olapSources);
      return olapSources;
   }

   /**
    * Starts as true, so any way of closing other than submitForm counts as cancelling.
    */
   private boolean cancelled = true;
   private JButton cancelButton;
   private JPanel centerPanel = new JPanel();
   private CommandPanel cmdPanel;
   private JScrollPane descriptionScroll;
   private JTextArea descriptionText;
   private DefaultListModel model;
   private JList list;
   private JScrollPane listScroll = new JScrollPane();
   private JButton okButton;
}
