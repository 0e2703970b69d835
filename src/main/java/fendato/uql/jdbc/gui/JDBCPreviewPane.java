/*
 * Shows query results in a table whose columns share the panel's width, drawing image cells as
 * icons no larger than 200 pixels a side. preview installs a fresh column model and then the given
 * model, and reset swaps in a blank 5 by 8 grid. While drawing an image, the renderer grows the
 * table's row height and the column's width to fit it, and it falls back to plain text when the
 * image can't be handled.
 */
package fendato.uql.jdbc.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * This is a custom panel for result previewing.
 */
class JDBCPreviewPane extends JPanel {

	/**
	 * Constructor.
	 */
	public JDBCPreviewPane() {
		setLayout(new BorderLayout(0, 0));
		add(JTable.createScrollPaneForTable(prevTb), BorderLayout.CENTER);
	
		prevTb.setRowSelectionAllowed(false);
		prevTb.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		prevTb.setDefaultRenderer(Object.class, new ImageCellRenderer());
	}

	/**
	 * Preview the JDBC table model.
	 * @param model the specified table model.
	 */
	public void preview(TableModel model) {
		Dimension ssz = getSize();
		DefaultTableColumnModel cmodel = new DefaultTableColumnModel();
		// Each column gets an equal share of the width, but never less than 80: a panel 818 wide
		// with 4 columns gives (818 - 18) / 4 = 200, while 10 columns in a 500-wide panel give 48,
		// which is raised to 80.
		int pw = model.getColumnCount() > 0 ? Math.max(80,
			(ssz.width - 18) / model.getColumnCount()) : 80;

		for(int i = 0; i < model.getColumnCount(); i++) {
			TableColumn col = new TableColumn(i);
			col.setPreferredWidth(pw);
			cmodel.addColumn(col);
		}

		prevTb.setRowHeight(20);
		prevTb.setColumnModel(cmodel);
		prevTb.setModel(model);
		TableColumnModel columnModel = prevTb.getColumnModel();

		// The widths are set again here because setModel rebuilds the columns from the model while
		// automatic column creation is on, which drops the widths set in the loop above.
		for(int i = 0; i < columnModel.getColumnCount(); i++) {
			TableColumn col = columnModel.getColumn(i);
			col.setPreferredWidth(pw);
		}
	}

	public void reset() {
		AbstractTableModel model = new AbstractTableModel() {
			public int getRowCount() { return 5; }
			public int getColumnCount() { return 8; }
			@Override
			public String getColumnName(int index) {
				return "";
			}
			public Object getValueAt(int row, int col) {
				return "";
			}
		};
		
		prevTb.setModel(model);
	}

	/**
	 * Verify the valid of current data in property dialog.
	 * @return true if current data is valid otherwise false.
	 */
	public boolean verify() {
		return verify(true);
	}

	/**
	 * Verify the valid of current data in property dialog.
	 * @return true if current data is valid otherwise false.
	 */
	public boolean verify(boolean showWarning) {
		return true;
	}

	JTable prevTb = new JTable(10, 8);

	/**
	 * Renderer that shows image values as scaled icons.
	 */
	class ImageCellRenderer extends DefaultTableCellRenderer {
		/**
		 * Renders a table cell.
		 */
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value,
														boolean isSelected, boolean hasFocus, int row, int column) {
			if(value instanceof Image) {
				try{
					int rMax = 200;
					int cMax = 200;

					int rMin = 0;
					int cMin = 0;

					Image img = (Image)value;
					// The value must be a BufferedImage; any other Image makes this cast throw,
					// and the catch below then shows it as text.
					int rowh = ((BufferedImage)value).getHeight();
					int colw = ((BufferedImage)value).getWidth();

					// When both sides exceed 200 the image is forced to 200x200 without keeping
					// its ratio, so a 400x300 image becomes 200x200.
					if (((BufferedImage)value).getHeight() > rMax &&
						((BufferedImage)value).getWidth() > cMax) {
						rowh = rMax;
						colw = cMax;
						img = img.getScaledInstance(colw, rowh, Image.SCALE_SMOOTH);
					}
					else if (((BufferedImage)value).getHeight() > rMax) {
						// Only the height is too big here, so both sides shrink by the same
						// factor: 400 high and 100 wide gives a factor of 0.5 and a 200x50 icon.
						double percent = (double)rMax / ((BufferedImage)value).getHeight();
						rowh = (int)(((BufferedImage)value).getHeight() * percent);
						colw = (int)(((BufferedImage)value).getWidth() * percent);
						img = img.getScaledInstance(colw, rowh, Image.SCALE_SMOOTH);
					}
					else if (((BufferedImage)value).getWidth() > cMax) {
						double percent = (double)cMax / ((BufferedImage)value).getWidth();
						rowh = (int)(((BufferedImage)value).getHeight() * percent);
						colw = (int)(((BufferedImage)value).getWidth() * percent);
						img = img.getScaledInstance(colw, rowh, Image.SCALE_SMOOTH);
					}

					setIcon(new ImageIcon(img));
					setValue(null);

					// setRowHeight sets the height of every row, and the height only ever grows,
					// up to the 200 limit.
					if (rowh <= rMax && rowh > table.getRowHeight()) {
						table.setRowHeight(rowh);
					}

					TableColumn col = prevTb.getColumnModel().getColumn(column);
					if (colw <= cMax && colw > col.getWidth()) {
						col.setPreferredWidth(colw);
					}
				}
				catch(Exception e) {
					setIcon(null);
					setValue(value);
				}
			}
			else {
				setIcon(null);
				setValue(value);
			}

			return this;
		}

		/**
		 * Set the value of this cell.
		 */
		@Override
		public void setValue(Object value) {
			try {
				// guard against values whose toString fails
				if(value != null) {
					// toString is called only to see whether it throws; if it does, the cell shows
					// an empty string instead.
					value.toString();
				}
			}
			catch(Exception e) {
				value = "";
			}

			super.setValue(value);
		}
	}
}
