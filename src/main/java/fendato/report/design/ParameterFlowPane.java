/*
 * Builds an editor panel for a parameter sheet flow. A sorted list of the library's parameter
 * sheet names acts as a drag source for a ParameterGraph, and a second list shows the input and
 * output parameters of whichever name is selected. The graph reports selection changes as action
 * commands and reports default and condition values as property changes; the panel mirrors these
 * in its buttons, checkbox and read-only condition area. OK asks the graph for the finished flow
 * and Cancel sends a cancel command, both going to the single registered listener.
 */
package fendato.report.design;

import fendato.report.LibManager;
import fendato.report.ReportLog;
import fendato.report.ReportSheet;
import fendato.report.parameter.ParameterSheetFlow;
import fendato.report.parameter.ParameterSheetInfo;
import fendato.report.parameter.ParameterSheetLink;
import fendato.uql.schema.XTypeNode;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * ParameterFlowPane provides a panel for the ParameterFlow object flow.
 *
 */
public class ParameterFlowPane extends JPanel {

    /**
     * Constructor.
     */
    public ParameterFlowPane(ParameterSheetFlow flow, ReportSheet report) {
        // The panel's fields, including the list of names, are initialised before this body runs.
        // The graph receives the flow only at the end, after this panel's listeners are attached.
        this.flow = flow;
        setLayout(new BorderLayout());
        Grid2Layout grid = new Grid2Layout(new Insets(2, 2, 2, 2));
        JPanel content = new JPanel();
        // The whole grid asks for 900x600, while each list scroll pane fixes its own preferred and
        // minimum size at 150x100.
        content.setPreferredSize(new Dimension(900, 600));
        content.setLayout(grid);

        JPanel namePanel = new JPanel(new BorderLayout());
        namePanel.add(new JLabel(catalog.getString("Parameter Sheets") + ":"),
                BorderLayout.NORTH);
        namePanel.add(new JScrollPane(nameL) {
            public Dimension getPreferredSize() {
                return new Dimension(150, 100);
            }
            
            public Dimension getMinimumSize() {
                return new Dimension(150, 100);
            }
        }, BorderLayout.CENTER);
        Grid2Layout.Constraints nameCons = grid.at(0, 0, 3, 1, 128,
                new Insets(0, 2, 5, 2));
        // The name list takes all the extra vertical space and no extra horizontal space, so
        // growing the dialog lengthens it without widening it.
        nameCons.setWeightY(1.0d);
        nameCons.setWeightX(0d);
        content.add(namePanel, nameCons);

        JPanel parameterPanel = new JPanel(new BorderLayout());
        parameterPanel.add(new JLabel(catalog.getString("Input Output Parameters")
                + ":"), BorderLayout.NORTH);
        parameterPanel.add(new JScrollPane(paraL) {
            public Dimension getPreferredSize() {
                return new Dimension(150, 100);
            }
            
            public Dimension getMinimumSize() {
                return new Dimension(150, 100);
            }
        }, BorderLayout.CENTER);
        // With both weights at zero the parameter list keeps the 150x100 size of its scroll pane.
        Grid2Layout.Constraints paraCons = grid.at(3, 0, 1, 1);
        paraCons.setWeightY(0);
        paraCons.setWeightX(0d);
        content.add(parameterPanel, paraCons);

        graph = new ParameterGraph(report);
        JScrollPane flowPanel = new JScrollPane(graph);
        Grid2Layout.Constraints graphCons = grid.at(0, 1, 3, 4, 192,
                new Insets(17, 2, 5, 2));
        graphCons.setWeightY(1.0);
        // The graph gets the largest horizontal weight of any cell plus a full vertical weight, so
        // it absorbs most of any resize.
        graphCons.setWeightX(2);
        content.add(flowPanel, graphCons);

        JPanel conPanel = new JPanel(new BorderLayout());
        JScrollPane conScrollPane = new JScrollPane(conditionTA);
        conPanel.add(new JLabel(catalog.getString("Branching Conditon")
                + ":"), BorderLayout.NORTH);
        conPanel.add(conScrollPane, BorderLayout.CENTER);
        
        Grid2Layout.Constraints conditionCons = grid.at(3, 1, 1, 4);
        conditionCons.setWeightY(0);
        conditionCons.setWeightX(2);
        content.add(conPanel, conditionCons);

        CommandPanel funcpanel = new CommandPanel(true);
        funcpanel.add(deleteBtn);
        funcpanel.add(selectAllBtn);
        funcpanel.add(verifyBtn);
        funcpanel.add(defaultCB);
        funcpanel.add(orientCB);
        // An empty label puts a placeholder component between the editing controls and OK/Cancel.
        funcpanel.add(new JLabel(""));
        funcpanel.add(okBtn);
        funcpanel.add(cancelBtn);
        
        JPanel prefP = new JPanel(new BorderLayout());
        prefP.add(funcpanel, BorderLayout.CENTER);
        Grid2Layout.Constraints cons = grid.at(0, 5, 3, 1, 128,
                new Insets(15, 2, 2, 2));
        cons.setWeightY(0);
        cons.setWeightX(0.0d);
        content.add(prefP, cons);
        
        CommandPanel conPanel1 = new CommandPanel(true);
        conPanel1.add(editBtn);
        conPanel1.add(renameBtn);
        conPanel1.add(clearBtn);
        Grid2Layout.Constraints conPanelCons = grid.at(3, 5, 1, 1, 128,
                new Insets(20, 2, 2, 2));
        conPanelCons.setWeightY(0);
        conPanelCons.setWeightX(0.0d);
        content.add(conPanel1, conPanelCons);
        this.add(content);
        
        deleteBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                graph.delete();
            }
        });

        selectAllBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                graph.selectAll();
            }
        });

        verifyBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                graph.verify();
            }
        });

        orientCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // A checked box sets orientation 2 and an unchecked box sets 1; the initial check
                // state further down uses the same mapping from the flow's orientation.
                if (orientCB.isSelected()) {
                    graph.setOrientation(2);
                }
                else {
                    graph.setOrientation(1);
                }
            }
        });

        okBtn.addActionListener(okListener);

        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The cancel command carries no flow, unlike the OK event, whose source is the
                // flow itself.
                fireActionEvent(new ActionEvent(this,
                    ParameterFlowDialog.CANCEL_ACTION, null));
            }
        });

        editBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The text area shows whatever condition string the graph returns after editing,
                // since the area itself is not editable.
                conditionTA.setText(graph.editCondition());
            }
        });

        defaultCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // If the graph refuses the change, the box is flipped back. For example,
                // unchecking with the graph answering false leaves the box checked, so it still
                // matches the selected link.
                if(!graph.setDefaultParameterSheetLink(defaultCB.isSelected())) {
                    defaultCB.setSelected(!defaultCB.isSelected());
                }
            }
        });

        renameBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                graph.renameCondition();
            }
        });

        clearBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The text is cleared only when the graph reports that it actually cleared the
                // condition.
                if (graph.clearCondition()) {
                    conditionTA.setText("");
                }
            }
        });

        orientCB.setSelected(flow.getOrientation() == 2);
        // Link-dependent controls start disabled and are enabled only when graphListener receives
        // a selection command.
        deleteBtn.setEnabled(false);
        editBtn.setEnabled(false);
        renameBtn.setEnabled(false);
        clearBtn.setEnabled(false);
        defaultCB.setEnabled(false);
        
        paraL.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list,
                    Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Passing false for selection and focus means rows never show Swing's selection
                // highlight; the colours set below are the only styling.
                JLabel r = (JLabel) super.getListCellRendererComponent(list, value,
                        index, false, false);
                JLabel indicator = new JLabel(">>");
                JLabel indicatorBack = new JLabel(">>");
                indicator.setFont(r.getFont());
                indicatorBack.setFont(r.getFont());
                // The entry is read from paraLM by index, so this renderer relies on paraLM being
                // the list's model, as set just below.
                ParameterSheetList.Parameter para = (ParameterSheetList.Parameter) paraLM.getElementAt(index);
                
                if (para.in) {
                    r.setBackground(IN_COLOR);
                    indicator.setBackground(IN_COLOR);
                }
                
                // For outputs, indicatorBack is painted in the row background so it is invisible
                // but still takes the width of ">>". Output names then line up with input names,
                // whose visible ">>" sits on the left.
                indicatorBack.setBackground(r.getBackground());
                indicatorBack.setForeground(r.getBackground());

                JPanel panel = new JPanel();
                panel.setBackground(r.getBackground());
                panel.setLayout(new BorderLayout(2, 0));
                panel.add(r, BorderLayout.CENTER);
                
                if (!para.in) {
                    panel.add(indicatorBack, BorderLayout.WEST);
                }

                // Inputs show the arrow on the left with a tinted row; outputs show it on the
                // right.
                panel.add(indicator, para.in ? BorderLayout.WEST : BorderLayout.EAST);
                
                return panel;
            }
        });
        // Single selection matches selectListener, which reads only one selected value.
        nameL.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        paraL.setModel(paraLM);
        conditionTA.setEditable(false);
        
        nameL.addListSelectionListener(selectListener);
        graph.addActionListener(graphListener);
        graph.addPropertyChangeListener(graphPropListener);
        // Listeners are already attached here, so any events the graph raises while taking the
        // flow reach this panel.
        graph.setParameterSheetFlow(flow);
        graph.setDragComponent(nameL);
    }

    /**
     * Get parameter flow.
     * @return parameter flow.
     */
    public ParameterSheetFlow getParameterSheetFlow() {
        return flow;
    }

    /**
     * Set parameter flow.
     * @param flow parameter flow.
     */
    public void setParameterSheetFlow(ParameterSheetFlow flow) {
        // Only the stored field changes; the graph keeps whatever flow it was given earlier.
        this.flow = flow;
    }

    /**
     * Add action listener.
     * @param listener action listener to add.
     */
    public void addActionListener(ActionListener listener) {
        // Only one listener is held, so a second call replaces the first rather than adding to it.
        this.listener = listener;
    }

    // fire action performed event
    private void fireActionEvent(ActionEvent e) {
        // Any exception from the listener is logged at ERROR level instead of being thrown,
        // including the NullPointerException raised when no listener was registered.
        try {
            listener.actionPerformed(e);
        }
        catch (Exception exc) {
            ReportLog.print(exc, ReportLog.ERROR);
        }
    }

    private void setConditionEnabled(boolean b) {
        // The text is cleared before enabling, so a caller that wants to show a condition must set
        // it afterwards, as graphListener does for a selected link.
        conditionTA.setText("");
        conditionTA.setEnabled(b);
        editBtn.setEnabled(b);
        renameBtn.setEnabled(b);
        clearBtn.setEnabled(b);
        defaultCB.setEnabled(b);
    }

    // selection of parameter list changed
    ListSelectionListener selectListener = new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
            String s = (String) nameL.getSelectedValue();
            // The model is rebuilt from scratch on every selection change: all input parameters
            // first, marked as inputs, then all output type nodes.
            paraLM.removeAllElements();

            String inputParas[] = ParameterSheetInfo.getInputParameters(s);

            for (int i = 0; i < inputParas.length; i++) {
                ParameterSheetList.Parameter para =
                        new ParameterSheetList.Parameter(true, inputParas[i]);
                paraLM.addElement(para);
            }

            XTypeNode[] outputPara = ParameterSheetInfo.getOutputParameters(s);

            for (int i = 0; i < outputPara.length; i++) {
                ParameterSheetList.Parameter para =
                        new ParameterSheetList.Parameter(false, outputPara[i]);
                paraLM.addElement(para);
            }
        }
    };

    // graph (graph listener)
    ActionListener graphListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            if (evt.getActionCommand().equals(ParameterGraph.COMMAND_LINK_SELECTED)) {
                // When a link is selected, the condition controls and Delete are enabled. The
                // link, which is the event source, supplies the condition text and default flag;
                // these are set after setConditionEnabled has cleared the area.
                setConditionEnabled(true);
                deleteBtn.setEnabled(true);
                ParameterSheetLink df = (ParameterSheetLink) evt.getSource();
                conditionTA.setText(df.getCondition().toString());
                defaultCB.setSelected(df.isDefault());
            }
            else if (evt.getActionCommand().equals(ParameterGraph.COMMAND_OTHER_SELECTED)) {
                // Another kind of element can be deleted but has no condition, so the condition
                // controls are disabled and emptied.
                setConditionEnabled(false);
                deleteBtn.setEnabled(true);
            }
            else if (evt.getActionCommand().equals(ParameterGraph.COMMAND_NOTHING_SELECTED)) {
                setConditionEnabled(false);
                deleteBtn.setEnabled(false);
            }
        }
    };

    // property listener
    PropertyChangeListener graphPropListener = new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
            String propName = evt.getPropertyName();
            Object value = evt.getNewValue();

            // These property changes keep the checkbox and text area in step when the graph
            // changes the selected link's default flag or condition itself.
            if ("DEFAULT_CONDITION".equals(propName)) {
                defaultCB.setSelected(((Boolean) value).booleanValue());
            }
            else if ("CONDITION_VALUE".equals(propName)) {
                conditionTA.setText((String) value);
            }
        }
    };

    // ok button listener
    ActionListener okListener = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            // The flow field is overwritten with the graph's result even when it is null, but an
            // OK event is sent only for a non-null flow.
            flow = graph.ok();
            if (flow != null) {
                fireActionEvent(new ActionEvent(flow,
                    ParameterFlowDialog.OK_ACTION, null));
            }
        }
    };

    /**
     * A list of parameter sheet names whose selected entry can be dragged out. It also registers
     * as a drop target and accepts a move on drag enter, but a drop does nothing.
     */
    protected class ParameterNameList
            extends JList
            implements DropTargetListener, DragSourceListener, DragGestureListener {
        public ParameterNameList() {
            DefaultListModel lmodel = new DefaultListModel();
            Vector vec = new Vector();
            // The library's names are gathered into an array and sorted with Tool.qsort before
            // filling the model, so the list order does not depend on the enumeration order.
            Enumeration elems = libMgr.getParameterSheets();

            while (elems.hasMoreElements()) {
                vec.addElement(elems.nextElement());
            }

            Object[] libs = new Object[vec.size()];
            vec.copyInto(libs);
            Tool.qsort(libs, true);

            for (int i = 0; i < libs.length; i++) {
                lmodel.addElement(libs[i]);
            }

            setModel(lmodel);
            dropTarget = new DropTarget(this, DnDConstants.ACTION_LINK, this);
            dragSource = new DragSource();
            // Drags started from this list are move gestures and are handled by
            // dragGestureRecognized.
            dragSource.createDefaultDragGestureRecognizer(this,
                 DnDConstants.ACTION_MOVE, this);
        }

        public void dragEnter(DropTargetDragEvent evt) {
            evt.acceptDrag(DnDConstants.ACTION_MOVE);
        }

        public void dragExit(DropTargetEvent evt) {}

        public void dragOver(DropTargetDragEvent evt) {}

        public void drop(DropTargetDropEvent evt) {}

        public void dropActionChanged(DropTargetDragEvent evt) {}

        // start dragging the selected parameter sheet name
        public void dragGestureRecognized(DragGestureEvent evt) {
            Object object = this.getSelectedValue();

            // A drag starts only if a name is selected. The transferable is a
            // ParameterGraph.ColumnObject built from the selected value's string form.
            if (object != null) {
                Object transferable = null;
                ParameterGraph.ColumnObject cobj = new ParameterGraph.ColumnObject(object.toString());
                this.dragSource.startDrag(evt, DragSource.DefaultMoveDrop,
                    cobj, this);
            }
        }

        public void dragDropEnd(DragSourceDropEvent evt) {}

        public void dragEnter(DragSourceDragEvent evt) {}

        public void dragExit(DragSourceEvent evt) {}

        public void dragOver(DragSourceDragEvent evt) {}

        public void dropActionChanged(DragSourceDragEvent evt) {}
        
        private DropTarget dropTarget = null;
        private DragSource dragSource = null;
    }

    /**
     * The background tint for input parameter rows in the parameter list.
     */
    private static Color IN_COLOR = new Color(239, 252, 252);
    private Catalog catalog = Catalog.getCatalog();
    private ActionListener listener; // event listener
    private ParameterSheetFlow flow; // parameter flow
    /**
     * Declared before nameL so it is already set when the ParameterNameList constructor reads the
     * library's parameter sheets during field initialisation.
     */
    private LibManager libMgr = LibManager.getManager();
    private ParameterGraph graph;
    /**
     * Created during field initialisation, before the constructor body; the constructor later
     * gives it to the graph as the drag component.
     */
    private JList nameL = new ParameterNameList(); // parameter sheet names
    private JList paraL = new JList();
    /**
     * The model behind paraL, refilled by selectListener and read directly by the cell renderer.
     */
    private DefaultListModel paraLM = new DefaultListModel();
    private JTextArea conditionTA = new JTextArea();
    private JButton deleteBtn = new JButton(catalog.getString("Delete"));
    private JButton selectAllBtn = new JButton(catalog.getString("Select All"));
    private JButton verifyBtn = new JButton(catalog.getString("Verify"));
    private JButton okBtn = new JButton(catalog.getString("OK"));
    private JButton cancelBtn = new JButton(catalog.getString("Cancel"));
    private JButton editBtn = new JButton(catalog.getString("Edit"));
    private JButton renameBtn = new JButton(catalog.getString("Rename"));
    private JButton clearBtn = new JButton(catalog.getString("Clear"));
    private JCheckBox defaultCB = new JCheckBox(catalog.getString("Default"));
    private JCheckBox orientCB = new JCheckBox(catalog.getString("Landscape"));
}
