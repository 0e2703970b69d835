/*
 * Titled list panel that shows the children of a tree node. populate clears the list model and
 * adds each child's user object in child order. A custom renderer gives each known view type its
 * name and an icon from DataViewTree; update does nothing.
 */
package fendato.report.design.dataview;

import fendato.report.internal.dataview.AggregateFieldsView;
import fendato.report.internal.dataview.ColumnView;
import fendato.report.internal.dataview.ConditionView;
import fendato.report.internal.dataview.SummaryView;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * ViewListPane implements the pane for list of views
 *
 */

public class ViewListPane extends JPanel 
{
	public ViewListPane(String title)
	{
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(title));
		// populate casts getModel back to DefaultListModel, so the list keeps this model type.
		dataViewList = new JList(new DefaultListModel());
		add(new JScrollPane(dataViewList), BorderLayout.CENTER);
		dataViewList.setCellRenderer(dataViewListCellRenderer);
	}
	
	public void populate(Object selected)
	{
		// selected must be a DefaultMutableTreeNode or the cast throws ClassCastException; a node
		// with no children leaves the list empty.
		DefaultMutableTreeNode dmt = (DefaultMutableTreeNode) selected;
		DefaultListModel model;		
		model = (DefaultListModel) dataViewList.getModel();
		model.removeAllElements();
		
		int childCount = dmt.getChildCount();
		
		for(int i=0; i<childCount; i++)
		{
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) dmt.getChildAt(i);
			model.addElement(child.getUserObject());			
		}
	}
	
	public void update()
	{
	}
	
	DefaultListCellRenderer dataViewListCellRenderer = new DefaultListCellRenderer(){
		public Component getListCellRendererComponent(JList list, 
			Object value, int index, boolean isSelected, boolean cellHasFocus)
		{
			// The super call sets colors, selection highlighting and a default text from toString
			// with no icon; the branches below replace only the text and icon.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			Object obj = value;
			
			if(obj instanceof ConditionView)
			{
				setText(((ConditionView) obj).getName());
				setIcon(DataViewTree.ConditionIcon);
			}
			else if(obj instanceof ColumnView)
			{
				setText(((ColumnView) obj).getName());
				setIcon(DataViewTree.ColumnViewIcon);
			}
			else if(obj instanceof SummaryView)
			{
				SummaryView sv = (SummaryView) obj;
				setText(sv.getName());
				// 1: normal, 2: crosstab, 3: chart
				if(sv.getType() == 1)
				{
					setIcon(DataViewTree.NormalSummaryViewIcon);
				}					
				else if(sv.getType() == 2)
				{
					setIcon(DataViewTree.CrosstabSummaryViewIcon);
				}
				else if(sv.getType() == 3)
				{
					setIcon(DataViewTree.ChartSummaryViewIcon);
				}
			}
			else if(obj instanceof AggregateFieldsView)
			{
				setText(((AggregateFieldsView) obj).getName());
				setIcon(DataViewTree.AggregateFieldsViewIcon);
			}
			else if(obj instanceof String)
			{
			}
			
			return this;
		}
	};
	
	private JList dataViewList;	
}
