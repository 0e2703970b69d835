/*
 * Shows one parameter sheet as a movable box: a title label above a scrollable list of parameters,
 * placed and sized from a ParameterSheetInfo. Presses, releases and drags on the title are re-sent
 * with this panel as source to listeners added through addMouseMove and addMouseMoveMotion, so a
 * container can select and move the sheet. The list is both drag source and drop target. Dropping
 * one sheet's list on another stores the dragged sheet's name and fires an "__addCondition__"
 * action, which listeners read back through getDragName and getParameterName. The start and end
 * point sheets get localized titles, a smaller minimum size and different list contents, and
 * moving or resizing writes the new bounds back into info.
 */
package fendato.report.design;

import fendato.report.Comparer;
import fendato.report.parameter.ParameterSheetInfo;
import fendato.uql.schema.XTypeNode;
import fendato.util.Catalog;
import fendato.util.Tool;

import java.awt.AWTEventMulticaster;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.event.MouseInputAdapter;

public class ParameterSheetList extends JLayeredPane
{
	/**
	 * The title is chosen from info's name, and ispoint keeps its default true only for the two
	 * reserved point names. The list is built before setLocation and setSize, and
	 * setLocation(Point) reaches the overridden setLocation(int, int), so both write back into
	 * info.
	 */
	public ParameterSheetList(ParameterSheetInfo info)
	{
		this.info = info;
		setLayout(new BorderLayout());
		setBorder(new EtchedBorder());
		String title_ = null;
		if(this.info.getName().equals("PARAMETER_SHEET_START_POINT"))
		{
			title_ = catalog.getString("Start point");
		}
		else if(this.info.getName().equals("PARAMETER_SHEET_END_POINT"))
		{
			title_ = catalog.getString("End point");
		}
		else
		{
			title_ = this.info.getName();
			ispoint = false;
		}
		title = new JLabel(title_, SwingConstants.CENTER);
		title.setForeground(Color.black);
		title.setBackground(Color.lightGray);
		title.setOpaque(true);
		add(title, BorderLayout.NORTH);
		list = new ParameterList(this.info.getName());
		add(new JScrollPane(list), BorderLayout.CENTER);
		title.addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseDragged(MouseEvent we)
			{
				 // The title's event is re-sent unchanged in id, time, modifiers, coordinates and
				 // click count; only its source becomes this panel.
				 if(mouseMotionListener != null)
				 {
					 mouseMotionListener.mouseDragged(new MouseEvent(
						ParameterSheetList.this, we.getID(), we.getWhen(),
						we.getModifiers(), we.getX(), we.getY(), we.getClickCount(),
						we.isPopupTrigger()));
				 }
			}
		});
		title.addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent me)
			{
				if(mouseListener != null)
				{
					// The sheet is highlighted only when a mouse listener is registered.
					if(me.getID() == MouseEvent.MOUSE_PRESSED)
					{
						setHighlight(true);
						mouseListener.mousePressed(new MouseEvent(
							ParameterSheetList.this, me.getID(), me.getWhen(),
							me.getModifiers(), me.getX(), me.getY(), me.getClickCount(),
							me.isPopupTrigger()));
					}
				}
			}

			public void mouseReleased(MouseEvent me)
			{
				// Release events carry MOUSE_RELEASED, so the id check in mousePressed passes
				// nothing on; releases reach listeners through the second adapter below.
				mousePressed(me);
			}
		});

		title.addMouseListener(new MouseInputAdapter()
		{
			public void mouseReleased(MouseEvent me)
			{
				if(mouseListener != null)
				{
					mouseListener.mouseReleased(new MouseEvent(
							ParameterSheetList.this, me.getID(), me.getWhen(),
							me.getModifiers(), me.getX(), me.getY(), me.getClickCount(),
							me.isPopupTrigger()));
				}
			}
		});
		setLocation(this.info.getPosition());
		setSize(this.info.getSize());
	}

	public String getName()
	{
		// Returns the shown title, so for the point sheets this is the localized text, not info's
		// name.
		return title.getText();
	}

	public Dimension getMinimumSize()
	{
		// Point sheets may shrink to 80 by 60, ordinary sheets only to 120 by 80; setSize enforces
		// this.
		return ispoint ? new Dimension(80, 60) : new Dimension(120, 80);
	}

	public Rectangle getRectangle()
	{
		return new Rectangle(getBounds().x, getBounds().y, getWidth(), getHeight());
	}

	public ParameterSheetInfo getParameterSheetInfo()
	{
		return info;
	}

	public Point getLocation()
	{
		// Reads the position kept in info, which setLocation and setBounds update, rather than the
		// component's own field.
		if(info != null)
		{
			return info.getPosition();
		}
		return null;
	}

	public Object[] getInputParameters()
	{
		// Every model element is cast to Parameter, which holds for ordinary sheets; the end point
		// list holds plain report-parameter strings instead.
		DefaultListModel amodel = (DefaultListModel)list.getModel();
		List ret = new ArrayList();

		for(int i = 0; i < amodel.getSize(); i++)
		{
			Parameter p = (Parameter)amodel.getElementAt(i);

			if(p.in)
			{
				ret.add(p.obj);
			}
		}

		return ret.toArray();
	}

	public Object[] getOutputParameters()
	{
		DefaultListModel amodel = (DefaultListModel)list.getModel();
		List ret = new ArrayList();

		for(int i = 0; i < amodel.getSize(); i++)
		{
			Parameter p = (Parameter)amodel.getElementAt(i);

			if(!p.in)
			{
				ret.add(p.obj);
			}
		}

		return ret.toArray();
	}

	public Object[] getParameters()
	{
		DefaultListModel amodel = (DefaultListModel)list.getModel();
		return amodel.toArray();
	}

	public void setParameters(Object[] parameters)
	{
		// For the end point sheet nothing is added to the list; each parameter's display name goes
		// into inParameters, which the renderer uses to paint in red any listed report parameter
		// that no incoming parameter matches.
		if("PARAMETER_SHEET_END_POINT".equals(info.getName()))
		{
			if(parameters != null)
			{
				Parameter p = null;

				for(int i = 0; i < parameters.length; i++)
				{
					p = (Parameter)parameters[i];

					if(p.in)
					{
						inParameters.add(p.obj.toString());
					}
					else
					{
						inParameters.add(((XTypeNode)p.obj).getName());
					}
				}
			}
		}
		else
		{
			// Ordinary sheets merge the given parameters, here assumed non-null. Duplicates are
			// skipped through Parameter.equals, which compares only obj. The model is then rebuilt
			// in comparer order.
			DefaultListModel amodel = (DefaultListModel)list.getModel();

			for(int i = 0; i < parameters.length; i++)
			{
				if(!amodel.contains(parameters[i]))
				{
					amodel.addElement(parameters[i]);
				}
			}

			Object[] array = amodel.toArray();
			// For an empty model the range is 0 to -1.
			Tool.qsort(array, 0, array.length - 1, true, comparer);
			amodel.removeAllElements();

			for(int i = 0; i < array.length; i++)
			{
				amodel.addElement(array[i]);
			}
		}
	}
	
	public ParameterList getParameterList()
	{
		return list;
	}

	public void setBounds(int x, int y, int width, int height)
	{
		// Only the position goes into info here; the size given is not written back.
		info.setPosition(new Point(x, y));
		super.setBounds(x, y, width, height);
	}

	public void setLocation(int x, int y)
	{
		super.setLocation(x, y);
		info.setPosition(new Point(x, y));
	}

	public void setSize(Dimension d)
	{
		// A null size falls back to the minimum. Otherwise the given Dimension itself is raised in
		// place. For example, 100 by 200 on an ordinary sheet becomes 120 by 200, and that same
		// object is stored in info.
		Dimension mins = getMinimumSize();

		if(d == null)
		{
			d = mins;
		}
		else
		{
			d.width = Math.max(mins.width, d.width);
			d.height = Math.max(mins.height, d.height);
		}

		super.setSize(d);
		info.setSize(d);
	}

	public void setHighlight(boolean b)
	{
		// Highlighted titles are white on dark blue, plain ones black on light grey.
		if(b)
		{
			title.setForeground(Color.white);
			title.setBackground(scolor);
		}
		else
		{
			title.setForeground(Color.black);
			title.setBackground(Color.lightGray);
		}
	}

	/**
	 * Holds the parameters of one sheet, named by source, and supports move-only drag and drop
	 * between sheet lists.
	 */
	protected class ParameterList extends JList
		implements DropTargetListener, DragSourceListener, DragGestureListener
	{
		public ParameterList(String p)
		{
			super();
			source = p;
			// Point sheets get a light bluish background, ordinary sheets grey.
			setBackground(isSpecial() ? new Color(240, 240, 250) : new Color(215, 215, 215));
			dropTarget = new DropTarget(this, DnDConstants.ACTION_MOVE, this);
			dragSource = new DragSource();
			dragSource.createDefaultDragGestureRecognizer(this, 
				DnDConstants.ACTION_MOVE, this);
			// The model must be set before initParameterElements fills pmodel.
			setModel(pmodel);
			initParameterElements();
			final Color bg = getBackground();
			// Each cell is a panel with the text in the middle and a ">>" label on each side. Only
			// one arrow is visible: its foreground matches the text, while the other arrow's
			// foreground matches the background. Inputs show the left arrow, everything else the
			// right one.
			setCellRenderer(new DefaultListCellRenderer()
			{
				public Component getListCellRendererComponent(JList list,
					Object value, int index, boolean isSelected, boolean hasFocus)
				{
					JLabel lbl =
						(JLabel)super.getListCellRendererComponent(
						list, value, index, false, false);
					JLabel west = new JLabel(">>");
					JLabel east = new JLabel(">>");
					JPanel cmp = new JPanel();
					west.setFont(lbl.getFont());
					east.setFont(lbl.getFont());
					
					// The element is read from pmodel by index, so the colour follows the model
					// even though value is the same object.
					Object elem = pmodel.getElementAt(index);
					boolean flag = false;
					
					if(elem instanceof Parameter && ((Parameter)elem).in)
					{
						cmp.setBackground(IN_COLOR);
						lbl.setBackground(IN_COLOR);
						flag = true;
					}
					else
					{
						cmp.setBackground(bg);
						lbl.setBackground(bg);
					}
					
					if("PARAMETER_SHEET_END_POINT".equals(source) &&
						!inParameters.contains(value))
					{
						lbl.setForeground(Color.red);
					}
					
					west.setBackground(lbl.getBackground());
					east.setBackground(lbl.getBackground());

					if(flag)
					{
						west.setForeground(lbl.getForeground());
						east.setForeground(lbl.getBackground());
					}
					else
					{
						west.setForeground(lbl.getBackground());
						east.setForeground(lbl.getForeground());
					}

					cmp.setLayout(new BorderLayout(2, 0));
					cmp.add(lbl, BorderLayout.CENTER);
					cmp.add(west, BorderLayout.WEST);
					cmp.add(east, BorderLayout.EAST);
					return cmp;
				}
			});
		}
		
		private boolean isSpecial()
		{
			return source.equals("PARAMETER_SHEET_END_POINT") ||
				source.equals("PARAMETER_SHEET_START_POINT");
		}
		
		public void initParameterElements()
		{
			// inParameters is cleared here, so red marks on the end point are reset until
			// setParameters runs again.
			pmodel.removeAllElements();
			inParameters.clear();
			
			if(!isSpecial())
			{
				List list = new ArrayList();
				// Ordinary sheets read their inputs as names and their outputs as XTypeNode
				// objects by sheet name, then sort them, inputs first, and drop duplicates.
				String[] iparams = ParameterSheetInfo.getInputParameters(source);

				for(int i = 0; i < iparams.length; i++)
				{
					list.add(new Parameter(true, iparams[i]));
				}

				XTypeNode[] oparams = ParameterSheetInfo.getOutputParameters(source);

				for(int i = 0; i < oparams.length; i++)
				{
					list.add(new Parameter(false, oparams[i]));
				}

				Parameter[] array = new Parameter[list.size()];
				list.toArray(array);
				Tool.qsort(array, 0, array.length - 1, true, comparer);

				for(int i = 0; i < array.length; i++)
				{
					if(!pmodel.contains(array[i]))
					{
						pmodel.addElement(array[i]);
					}
				}
			}
			else if("PARAMETER_SHEET_END_POINT".equals(info.getName()))
			{
				if(reportParameters != null)
				{
					for(int i = 0; i < reportParameters.length; i++)
					{
						if(!pmodel.contains(reportParameters[i]))
						{
							pmodel.addElement(reportParameters[i]);
						}
					}
				}
			}
		}

		public void dragEnter(DropTargetDragEvent e)
		{
			// Any drag is accepted on entry; the flavor check happens only in drop.
			e.acceptDrag(DnDConstants.ACTION_MOVE);
		}

		public void dragExit(DropTargetEvent e)
		{		
		}

		public void dragOver(DropTargetDragEvent e)
		{
		}

		public void drop(DropTargetDropEvent e)
		{
			try
			{
				Transferable tr = e.getTransferable();

				// Only ColumnObject payloads are taken. A drop of a list onto itself is accepted
				// but then returns without dropComplete or an action event.
				if(tr.isDataFlavorSupported(columnFlavor))
				{
					e.acceptDrop(DnDConstants.ACTION_MOVE);
					ColumnObject co = (ColumnObject) tr.
						getTransferData(columnFlavor);
					String name = co.getName();

					if(name.equals(source))
					{
						return;
					}

					// target is set before the event fires so listeners can read it through
					// getDragName; the event's source is this list, not the sheet.
					target = name;
					e.getDropTargetContext().dropComplete(true);

					if(actionListener != null)
					{
						actionListener.actionPerformed(new ActionEvent(this,
							ActionEvent.ACTION_PERFORMED,
							"__addCondition__"));
					}
				}
				else
				{
					e.rejectDrop();
				}
			}
			catch(Exception ex)
			{
			}
		}

		public void dropActionChanged(DropTargetDragEvent e)
		{
		}
		
		public void dragGestureRecognized(DragGestureEvent e)
		{
			// The payload carries only this sheet's name.
			ColumnObject co = new ColumnObject(source);
			dragSource.startDrag(e, DragSource.DefaultMoveDrop, co, this);
		}

		public void dragDropEnd(DragSourceDropEvent e)
		{
		}

		public void dragEnter(DragSourceDragEvent e)
		{
		}

		public void dragExit(DragSourceEvent e)
		{
		}

		public void dragOver(DragSourceDragEvent e)
		{
		}
		
		public void dropActionChanged(DragSourceDragEvent e)
		{
		}

		public String getDragName()
		{
			return target;
		}
		
		public String getParameterName()
		{
			return source;
		}

		private String target;
		private String source;
		private DropTarget dropTarget = null;
		private DragSource dragSource = null;
		private DefaultListModel pmodel = new DefaultListModel();
	}
	
	/**
	 * Pairs a value with its direction: for inputs obj is a name and in is true; for outputs obj
	 * is an XTypeNode and in is false.
	 */
	protected static class Parameter
	{
		public Parameter(boolean in, Object obj)
		{
			this.in = in;
			this.obj = obj;
		}

		public String toString()
		{
			if(in)
			{
				return "" + obj;
			}
			else
			{
				return ((XTypeNode)obj).getName();
			}
		}

		/**
		 * Equality looks only at obj, so an input and an output with equal objects count as the
		 * same. A non-Parameter argument ends in the catch and gives false.
		 */
		public boolean equals(Object obj)
		{
			try
			{
				Parameter p = (Parameter)obj;
				return Tool.equals(this.obj, p.obj);
			}
			catch(Exception e)
			{
			}

			return false;
		}

		public boolean in;
		public Object obj;
	}
	
	protected static class ParameterComparer implements Comparer
	{
		/**
		 * Inputs sort before outputs, and within a direction by display text. For example, input
		 * "b" against output "a" gives -1. Non-Parameter values sort before Parameters.
		 */
		public int compare(Object o1, Object o2)
		{
			if(o1 instanceof Parameter && o2 instanceof Parameter)
			{
				Parameter p1 = (Parameter)o1;
				Parameter p2 = (Parameter)o2;
				
				if((p1.in && p2.in) || (!p1.in && !p2.in))
				{
					return Tool.compare(p1.toString(), p2.toString(), true);
				}
				else if(p1.in && !p2.in)
				{
					return -1;
				}
				else
				{
					return 1;
				}
			}
			else if(o1 instanceof Parameter)
			{
				return 1;
			}
			else if(o2 instanceof Parameter)
			{
				return -1;
			}
			
			return Tool.compare(o1, o2, true);
		}

		/**
		 * Compare two double values.
		 */
		public int compare(double v1, double v2)
		{
			// Differences within 0.000001 count as equal, so 1.0 against 1.0000005 gives 0.
			double dif = (v1 - v2);

			if (dif < -0.000001)
			{
				return -1;
			}
			else if (dif > 0.000001)
			{
				return 1;
			}

			return 0;
		}

		/**
		 * Compare two float values.
		 */
		public int compare(float v1, float v2)
		{
			float dif = (v1 - v2);

			if (dif < -0.000001f)
			{
				return -1;
			}
			else if (dif > 0.000001f)
			{
				return 1;
			}

			return 0;
		}

		/**
		 * Compare two long int values.
		 */
		public int compare(long v1, long v2)
		{
			if (v1 < v2)
			{
				return -1;
			}
			else if (v1 > v2)
			{
				return 1;
			}

			return 0;
		}

		/**
		 * Compare two int values.
		 */
		public int compare(int v1, int v2)
		{
			if (v1 < v2)
			{
				return -1;
			}
			else if (v1 > v2)
			{
				return 1;
			}

			return 0;
		}

		/**
		 * Compare two short int values.
		 */
		public int compare(short v1, short v2)
		{
			if (v1 < v2)
			{
				return -1;
			}
			else if (v1 > v2)
			{
				return 1;
			}

			return 0;
		}
	}

	/**
	 * Transfers a sheet name during a drag. The flavor is a JVM-local object type, so the
	 * receiving list gets this same object back from getTransferData, which ignores the requested
	 * flavor.
	 */
	class ColumnObject implements Serializable, Transferable, ClipboardOwner
	{
		public DataFlavor[] getTransferDataFlavors()
		{
			return new DataFlavor[] {columnFlavor};
		}
		
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			return flavor.equals(columnFlavor);
		}
		
		public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException
		{
			return this;
		}
		
		public void lostOwnership(Clipboard clipboard, Transferable contents)
		{
		}
		
		public ColumnObject(String name)
		{
			this.name = name;
		}

		public ParameterSheetInfo getParameterSheetInfo()
		{
			return ParameterSheetList.this.info;
		}

		public String getName()
		{
			return name;
		}

		/**
		 * Only the name is serialized; the outer sheet reached by getParameterSheetInfo is not
		 * part of the stream.
		 */
		private void writeObject(ObjectOutputStream out)
			throws java.io.IOException
		{
			out.writeObject(name);
		}

		private void readObject(ObjectInputStream in)
			throws java.io.IOException, ClassNotFoundException
		{
			name = (String) in.readObject();
		}

		String name;
	}

	public synchronized void addMouseMoveListener(MouseListener l)
	{
			// AWTEventMulticaster chains listeners, and the field stays null until one is added,
			// which is what the title handlers test.
			mouseListener = AWTEventMulticaster.add(mouseListener, l);
	}

	public synchronized void removeMouseMoveListener(MouseListener l)
	{
			mouseListener = AWTEventMulticaster.remove(mouseListener, l);
	}

	public synchronized void addMouseMoveMotionListener(MouseMotionListener l)
	{
			mouseMotionListener = AWTEventMulticaster.add(mouseMotionListener, l);
	}

	public synchronized void removeMouseMoveMotionListener(MouseMotionListener l)
	{
			mouseMotionListener = AWTEventMulticaster.remove(
				mouseMotionListener, l);
	}

	public synchronized void addActionListener(ActionListener l)
	{
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	public synchronized void removeActionListener(ActionListener l)
	{
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}

	public void setReportParameters(String[] reportParameters)
	{
		// Only the end point sheet takes report parameters. Its list is cleared and refilled in
		// sorted order. The array is kept so that initParameterElements can reload it.
		// inParameters is left untouched.
		if("PARAMETER_SHEET_END_POINT".equals(info.getName()))
		{
			DefaultListModel amodel = (DefaultListModel)list.getModel();
			amodel.removeAllElements();
			this.reportParameters = reportParameters;
			
			if(reportParameters != null)
			{
				Tool.qsort(this.reportParameters, true);
				
				for(int i = 0; i < this.reportParameters.length; i++)
				{
					amodel.addElement(this.reportParameters[i]);
				}
			}
		}
	}
	
	/**
	 * JVM-local type shared by every sheet, so drops match only payloads made within this program.
	 */
	private static DataFlavor columnFlavor =
		new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "listname");
	/**
	 * Background for input rows.
	 */
	private static Color IN_COLOR = new Color(239, 252, 252);
	private static ParameterComparer comparer = new ParameterComparer();
	
	private ActionListener actionListener = null;
	private MouseListener mouseListener = null;
	private MouseMotionListener mouseMotionListener = null;
	/**
	 * Stays true only for the start and end point sheets and selects their smaller minimum size.
	 */
	private boolean ispoint = true;
	private Color scolor = new Color(0, 0, 128);
	private JLabel title = null;
	private Catalog catalog = Catalog.getCatalog();
	private ParameterSheetInfo info = null;
	private ParameterList list = null;
	private String[] reportParameters = null;
	/**
	 * Display names of the parameters handed to the end point sheet; list values not in it are
	 * drawn red.
	 */
	private HashSet inParameters = new HashSet();
}
