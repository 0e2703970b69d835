/*
 * Shows a list of named components from a repository in a Swing panel, where the user can pick,
 * rename or delete them and edit a comment for each one. show() puts the pane in a modal dialog
 * and then returns getSelectedComponents(). Subclasses supply the names and comments and carry out
 * removal and renaming. In lock mode, listeners for lock changes and library refreshes repaint or
 * repopulate the list on the event thread, and a renderer marks locked entries. Comment saving,
 * delete and rename request locks through one shared LockServant, which is reset before each batch
 * and released after the repository change.
 */
package fendato.report.design;

import fendato.report.LibManager;
import fendato.report.ReportLog;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.util.gui.GuiTool;
import fendato.util.team.Lock;
import fendato.util.team.LockChangeEvent;
import fendato.util.team.LockChangeListener;
import fendato.util.team.LockRepository;
import fendato.util.team.LockRequest;
import fendato.util.team.LockServant;
import fendato.util.team.TeamUtil;
import fendato.widget.ImageListCellRenderer;
import fendato.widget.VFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * ComponentSelectionPane contains the components (shared) used to
 * select a Descriptor to load.
 *
 */
public abstract class ComponentSelectionPane extends JPanel
{
	/**
	 * Show a dialog for select the component to open, or to save.
	 * @param frame the specified parent frame.
	 * @param sl true if to open the component, false if to save.
	 * @return the array of the selected component names.
	 */
	static String[] show(Frame frame, String name, boolean sl,
			ComponentSelectionPane csp) {
		// The dialog is stored on the pane so that the OK and Close handlers can dispose it; with
		// no dialog set, those handlers leave the pane open.
		JDialog d = new JDialog(frame);
		csp.dialog = d;
		if(sl)
			d.setTitle(Catalog.getCatalog().getString("designer.openType", csp.getType()));
		else d.setTitle(Catalog.getCatalog().getString("designer.saveType", csp.getType()));

		// Closing the window disposes the dialog directly, so unlike Close it does not save the
		// current comment.
		d.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				d.dispose();
			}
		});

		d.getContentPane().setLayout(new BorderLayout());
		d.getContentPane().add(csp, BorderLayout.CENTER);
		// The dialog is modal, so the return below reads comps once the dialog has closed. OK sets
		// comps to the chosen names, and Close resets it to an empty array.
		d.setModal(true);
		Tool.show(d);

		return csp.getSelectedComponents();
	}

	/**
	 * Retrieve the descriptor type.
	 */
	protected abstract String getType();

	/**
	 * Retrieve the descriptor lock type.
	 */
	protected abstract String getLockType();

	/**
	 * Check if lock is enabled.
	 */
	protected boolean isLock() {
		return lock;
	}

	/**
	 * Set the lock enabled or not.
	 */
	protected void setLock(boolean lock) {
		this.lock = lock;
	}

	/**
	 * Set the comment for a template descriptor.
	 */
	protected abstract void setComment(String name, String comment);

	/**
	 * Get all names of the templates.
	 */
	protected abstract String[] getNames();

	/**
	 * Remove the descriptors from the repository.
	 */
	protected abstract void removeComponents(String[] names);

	/**
	 * Rename the descriptor in the repository.
	 */
	protected abstract void renameComponent(String oname, String nname);

	/**
	 * Get comment content of the specified component.
	 * @return the comment content of the specified component
	 * template descriptor.
	 */
	protected abstract String getComment(String name);

	/**
	 * A panel having list of the name of components. The components can be
	 * renamed and deleted. Select one component the comment of this
	 * component will show at the South of the panel.
	 * @param name the name of the component to be selected.
	 * @param sl true to load, false to save.
	 */
	protected ComponentSelectionPane(String name, boolean sl) {
		// Delegates with lock mode off, so no lock listeners or lock renderer are installed.
		this(name, sl, false);
	}

	/**
	 * A panel having list of the name of components. The components can be
	 * renamed and deleted. Select one component the comment of this
	 * component will show at the South of the panel.
	 * @param name the name of the component to be selected.
	 * @param sl true to load, false to save.
	 * @param lock true to lock descriptor, otherwise not.
	 */
	protected ComponentSelectionPane(String name, boolean sl, boolean lock) {
		super();
		setLayout(new BorderLayout(5, 5));
		setBorder(new EmptyBorder(2, 2, 2, 2));
		// populate() runs before the JList exists so that the list is built over a model that is
		// already filled.
		populate();
		// The lock flag has to be set here, before isLock() is tested below.
		setLock(lock);
		JPanel tplP = new JPanel();
		tplP.setLayout(new BorderLayout(2, 2));
		list = new JList(listMD);

		JScrollPane listPane = new JScrollPane(list);

		// lockType is fixed once per pane. The save, delete and rename paths later use it to
		// decide whether to request locks.
		lockType = getLockType();

		if(isLock()) {
			// add lock listener
			lockRep = LockRepository.Center.getRepository(lockType);
			lockChangeListener = new LockChangeListener() {
				public void lockChanged(LockChangeEvent e) {
					try {
						// Repository events may arrive on any thread, so the Swing work is moved
						// to the event thread. The fetched locks are discarded; repaint() makes
						// the renderer look up each cell's lock again.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								lockRep.getLocks(lockType);
								repaint();
							}
						});
					}
					catch(Exception ne) {}
				}
			};

			// This registration matches listening starting as true, so the first addNotify does
			// not add the listeners a second time.
			lockRep.addLockChangeListener(lockChangeListener);

			refreshListener =
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent e) {
						try {
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									populate();
								}
							});
						}
						catch(Exception ne) {}
					}
				};
			LibManager.getManager().addRefreshedListener(refreshListener);

			// A locked entry gets a green icon when TeamUtil.checkUser accepts the current user
			// and a red one otherwise, with the lock's text as its tooltip. An unlocked entry gets
			// no icon and no tooltip.
			list.setCellRenderer(new ImageListCellRenderer(null) {
				public Component getListCellRendererComponent(JList list, 
					Object value, int index, boolean isSelected, 
					boolean cellHasFocus) {
					super.getListCellRendererComponent(list, value, index, 
						isSelected, cellHasFocus);
				
					Lock lock = lockRep.getLock(lockType, (String) value);
					if(lock != null) {
						if(TeamUtil.checkUser(lockType, (String) value)) {
							setImage(lock_green);
						}
						else {
							setImage(lock_red);
						}
						setToolTipText(lock.toString());
					}
					else {
						setImage(null);
						setToolTipText(null);
					}
					return this;
				}
			});
		}

		listPane.setPreferredSize(new Dimension(180, 100));
		tplP.add(listPane, BorderLayout.CENTER);
		// The selection listener is attached before the initial selection, so selecting the given
		// name loads its comment and copies it into the name field.
		list.addListSelectionListener(listListener);
		list.setSelectedValue(name, true);
		list.addMouseListener(listMouseListener);

		// In open mode only a prompt label is shown. In save mode a name field is added, and a
		// non-null compTF marks save mode for the rest of the class.
		if(sl) {
			tplP.add(new JLabel(catalog.getString("designer.selectType",
				getType())), BorderLayout.NORTH);
		}
		else {
			compTF = new JTextField(15);
			JPanel ncP = new JPanel();
			ncP.setLayout(new BorderLayout(5, 2));
			ncP.add(new JLabel(catalog.getString(getType()) + ":"),
				BorderLayout.WEST);
			ncP.add(compTF, BorderLayout.CENTER);
			tplP.add(ncP, BorderLayout.NORTH);
		}
		add(tplP, BorderLayout.CENTER);

		JPanel bp = new JPanel();
		bp.setLayout(new BorderLayout(5, 5));
		JScrollPane tp = new JScrollPane(commentTF);
		tp.setPreferredSize(new Dimension(400, 150));
		tp.setHorizontalScrollBarPolicy(
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		commentTF.setLineWrap(true);
		commentTF.setWrapStyleWord(true);
		bp.add(new JLabel(catalog.getString("Description") + ":"),
			BorderLayout.NORTH);
		bp.add(tp, BorderLayout.CENTER);

		add(bp, BorderLayout.SOUTH);

		JPanel cp = new JPanel();
		cp.setLayout(new VFlowLayout(16, 10, 10));
		cp.add(new JLabel(""));
		cp.add(okB);
		cp.add(renameB);
		cp.add(deleteB);
		cp.add(cancelB);
		// The other buttons are given Rename's preferred size so that the column has equal widths.
		okB.setPreferredSize(renameB.getPreferredSize());
		cancelB.setPreferredSize(renameB.getPreferredSize());
		deleteB.setPreferredSize(renameB.getPreferredSize());

		JPanel rp = new JPanel();
		rp.setLayout(new BorderLayout());
		rp.add(cp, BorderLayout.NORTH);
		add(rp, BorderLayout.EAST);

		if(compTF != null) {
			compTF.getDocument().addDocumentListener(nameListener);
			// Pressing Enter in the name field runs the same OK handling as the button.
			compTF.addActionListener(okListener);
		}

		okB.addActionListener(okListener);
		deleteB.addActionListener(deleteListener);
		renameB.addActionListener(renameListener);
		cancelB.addActionListener(cancelListener);

		Common2D.setDeleteListener(list, deleteListener);

		// Sets the initial button states from the selection made above.
		setEnabled();
	}

	/**
	 * Re-register the lock and refresh listeners when shown again.
	 */
	public void addNotify() {
		super.addNotify();

		// Re-registers only in lock mode and only after removeNotify has dropped the listeners.
		// The listening flag prevents duplicate registration when the pane is shown again.
		if(lockChangeListener != null && !listening) {
			lockRep.addLockChangeListener(lockChangeListener);
			LibManager.getManager().addRefreshedListener(refreshListener);
			listening = true;
		}
	}

	/**
	 * Unregister the lock and refresh listeners when removed from display.
	 */
	public void removeNotify() {
		if(lockChangeListener != null && listening) {
			lockRep.removeLockChangeListener(lockChangeListener);
			LibManager.getManager().removeRefreshedListener(refreshListener);
			listening = false;
		}

		super.removeNotify();
	}

	/**
	 * Get the selected components.
	 * @return the array of selected component names, or an
	 * empty array if cancelled.
	 */
	public String[] getSelectedComponents() {
		return comps;
	}

	/**
	 * Get the comment of the selected component.
	 */
	public String getComment() {
		return commentTF.getText();
	}

	/**
	 * Save the comment to the repository.
	 */
	private void saveComment(String name) {
		// A null name means nothing was selected, so there is no comment to store.
		if(name == null) {
			return;
		}

		String pc = getComment(name);
		String c = getComment();

		// Skips the write when nothing changed: no stored comment and blank text, or text equal to
		// the stored one. Example: stored null with "  " skips, stored "a" with "a" skips, and
		// stored null with "x" saves.
		if(!((pc == null && c.trim().equals("")) ||
			(pc != null && pc.equals(c)))) {
			boolean lockedByMe = false;

			// If the current user already holds the lock, the comment is written directly.
			// Otherwise a lock is requested, and a non-null result from doLock abandons the save;
			// an exception is logged and the save continues.
			if(lockType != null) {
				if(lockRep.getLock(lockType, name) != null &&
					TeamUtil.checkUser(lockType, name)) {
					lockedByMe = true;
				}

				if(!lockedByMe) {
					LockRequest req = new LockRequest(
						lockType, name, TeamUtil.getAddrUser()[0],
						TeamUtil.getAddrUser()[1], 0L, false);
					lockServant.reset();
					lockServant.addLockRequest(req);

					try {
						if(TeamUtil.doLock(lockServant, this, false)
							!= null) {
							return;
						}
					}
					catch(Exception e) {
						ReportLog.print(e, ReportLog.ERROR);
					}
				}
			}

			setComment(name, c);

			// Releases only a lock this method took, and leaves a lock the user already held in
			// place.
			if(lockType != null && !lockedByMe) {
				lockServant.doUnlock();
				this.repaint();
			}
		}
	}

	/**
	 * Save the comment of current selected template to the repository.
	 * Do nothing if none is selected.
	 */
	public void saveComment() {
		saveComment((String) list.getSelectedValue());
	}

	/**
	 * Perform the select action.
	 */
	public boolean selectAction() {
		if(compTF != null) {
			// Save mode validates the trimmed typed name. Open mode takes every selected list
			// value instead.
			String name = compTF.getText().trim();

			if(name.equals("")) {
				GuiTool.showMessageDialog(ComponentSelectionPane.this,
					NAMEERR_MESSAGE, ERROR_MESSAGE, JOptionPane.ERROR_MESSAGE);
				return false;
			}

			if(!Tool.isValidName(name)) {
				GuiTool.showMessageDialog(ComponentSelectionPane.this,
					VALID_MESSAGE, ERROR_MESSAGE, JOptionPane.ERROR_MESSAGE);
				return false;
			}

			comps = new String[] {name};
		}
		else {
			Object[] vals = list.getSelectedValues();
			comps = new String[vals.length];
			// The model holds only name Strings, so the copy into a String array succeeds.
			System.arraycopy(vals, 0, comps, 0, vals.length);
		}

		if(comps.length == 0) {
			GuiTool.showMessageDialog(ComponentSelectionPane.this, no_sel);
			return false;
		}

		// A name already locked by the current user is refused, and comps is cleared so that
		// show() returns nothing. The remaining names are then locked as one batch.
		if(isLock()) {
			for(int i = 0; i < comps.length; i++) {
				if(lockRep.getLock(lockType, comps[i]) != null &&
					TeamUtil.checkUser(lockType, comps[i])) {
					GuiTool.showMessageDialog(ComponentSelectionPane.this,
						catalog.getString("designer.team.lock.lockAlready",
						lockType));

					comps = new String[0];
					return false;
				}
			}

			lockServant.reset();

			for(int i = 0; i < comps.length; i++) {
				LockRequest req = new LockRequest(
					lockType, comps[i], TeamUtil.getAddrUser()[0],
					TeamUtil.getAddrUser()[1]);
				lockServant.addLockRequest(req);
			}

			try {
				// If locking fails, any partial locks are released and the selection is cleared.
				// On success the locks stay held with the returned names.
				if(TeamUtil.doLock(lockServant, this, true) != null) {
					lockServant.doUnlock(true);
					comps = new String[0];
					return false;
				}
			}
			catch(Exception e) {
				ReportLog.print(e, ReportLog.ERROR);
			}
		}

		// A comment is saved only for a single selection; with several names the comment area is
		// disabled anyway.
		if(comps.length == 1) {
			saveComment(comps[0]);
		}

		return true;
	}

	/**
	 * Perform the cancel action.
	 */
	public void cancelAction() {
		// Only acts inside a dialog. It saves any pending comment and empties comps, so show()
		// returns an empty array.
		if(dialog != null) {
			saveComment();
			dialog.dispose();
			comps = new String[0];
		}
	}

	/**
	 * Set the state of button enabled or disabled.
	 */
	private void setEnabled() {
		// Example: with two rows selected, Rename and the comment area are disabled while OK and
		// Delete are enabled. In save mode with no selection, typing a name enables OK and the
		// comment area.
		boolean sel = list.getSelectedValue() != null;
		boolean isSingle = list.getSelectedIndices().length == 1;
		boolean hasText = compTF != null && compTF.getText().length() > 0;

		okB.setEnabled(sel || hasText);
		renameB.setEnabled(isSingle);
		deleteB.setEnabled(sel);
		commentTF.setEnabled(isSingle || hasText);
	}

	/**
	 * Populate the list of named components.
	 */
	protected void populate() {
		String[] names = getNames();
		int n = names.length;
		// Names are sorted before they are compared with the model, so that comparison and display
		// use the same order.
		Tool.qsort(names, true);

		Object[] values = listMD.toArray();

		// The model is rebuilt only when the sorted names differ, so a refresh with unchanged
		// names keeps the current selection and scroll position. Example: model [a,b] with names
		// [a,c] is rebuilt, while [a,b] with [a,b] is left untouched.
		if(n == values.length) { // size match
			// see if content also matches
			boolean diff = false;

			for(int i = 0; i < n; i++) {
				if(!names[i].equals(values[i])) {
					diff = true;
					break;
				}
			}

			if(diff) {
				listMD.removeAllElements();

				for(int i = 0; i < names.length; i++) {
					listMD.addElement(names[i]);
				}
			}

			return;
		}
		else {
			listMD.removeAllElements();

			for(int i = 0; i < names.length; i++) {
				listMD.addElement(names[i]);
			}
		}	
	}

	// handle ok action
	ActionListener okListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			// The dialog closes only when selectAction() accepts the input; on failure it stays
			// open for correction.
			if(selectAction() && dialog != null) {
				dialog.dispose();
			}
		}
	};

	// handle delete action
	protected ActionListener deleteListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			int[] idxes = list.getSelectedIndices();
			// The first selected index is kept so that a nearby row can be reselected after the
			// list is rebuilt.
			int idx = list.getSelectedIndex();

			if(idxes == null) {
				return;
			}

			String[] names = new String[idxes.length];
			// The prompt uses the plural form when more than one name is selected.
			StringBuffer buf = new StringBuffer(
				names.length > 1 ?
				catalog.getString("designer.confirmDelTypes", getType()) :
				catalog.getString("designer.confirmDelType", getType())
			);

			for(int i = 0; i < names.length; i++) {
				names[i] = listMD.getElementAt(idxes[i]).toString();

				// check if locked by me
				if(lockType != null) {
					if(lockRep.getLock(lockType, names[i]) != null &&
						TeamUtil.checkUser(lockType, names[i])) {
						GuiTool.showMessageDialog(ComponentSelectionPane.this,
							catalog.getString(
							"designer.team.lock.lockAlready", lockType));
						return;
					}
				}

				// Builds the prompt as "a, b, c?" followed by a newline, with the question mark
				// after the last name only.
				if(i == names.length - 1) {
					buf.append(names[i] + "?\n");
				}
				else {
					buf.append(names[i] + ", ");
				}
			}

			// process
			if(GuiTool.showConfirmDialog(ComponentSelectionPane.this,
				buf, catalog.getString("designer.deleteType", getType()),
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}

			// All names are locked in one batch, and a non-null result from doLock cancels the
			// delete with nothing removed.
			if(lockType != null) {
				lockServant.reset();

				for(int i = 0; i < idxes.length; i++) {
					LockRequest req = new LockRequest(
						lockType, names[i], TeamUtil.getAddrUser()[0],
						TeamUtil.getAddrUser()[1], 0L, false);
					lockServant.addLockRequest(req);
				}

				try {
					if(TeamUtil.doLock(lockServant,
						ComponentSelectionPane.this, false) != null) {
						repaint();
						return;
					}
				}
				catch(Exception e) {
					ReportLog.print(e, ReportLog.ERROR);
				}
			}

			removeComponents(names);
			if(lockType != null) {
				lockServant.doUnlock();
			}				
			populate();

			// The old index is reselected only if it still exists. Example: deleting the last row
			// of three, at index 2, leaves two rows, so nothing is selected.
			if(idx >= 0 && idx < listMD.size()) {
				list.setSelectedIndex(idx);
			}
		}
	};

	// handle rename action
	protected ActionListener renameListener = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			String name = (String) list.getSelectedValue();
			if(name == null) {
				return;
			}	

			// Renaming an entry locked by the current user is refused.
			if(lockType != null &&
				lockRep.getLock(lockType, name) != null &&
				TeamUtil.checkUser(lockType, name)) {
				GuiTool.showMessageDialog(ComponentSelectionPane.this,
					catalog.getString(
					"designer.team.lock.lockAlready", lockType));
				return;
			}

			String s = GuiTool.showInputDialog(ComponentSelectionPane.this,
				catalog.getString("designer.getTypeName", getType()));

			// A cancelled dialog or an unchanged name ends the rename quietly.
			if(s == null || s.equals(name)) {
				return;
			}

			boolean dup = false;

			// The duplicate check ignores case and includes the entry being renamed. For example,
			// "Sales" to "sales" counts as a duplicate and is rejected.
			for(int i = 0; i < listMD.size(); i++) {
				if(s.equalsIgnoreCase((String) listMD.elementAt(i))) {
					dup = true;
					break;
				}
			}

			if(dup || s.trim().equals("")) {
				GuiTool.showMessageDialog(ComponentSelectionPane.this, DUP_MESSAGE,
					ERROR_MESSAGE, JOptionPane.ERROR_MESSAGE);
				// After the error the handler calls itself to prompt again, until the user cancels
				// or enters an acceptable name.
				actionPerformed(ae);
				return;
			}

			if(!Tool.isValidIdentifier(s)) {
				GuiTool.showMessageDialog(ComponentSelectionPane.this, VALID_MESSAGE,
					ERROR_MESSAGE, JOptionPane.ERROR_MESSAGE);
				actionPerformed(ae);
				return;
			}

			// Both the old and the new name are locked, so that neither can be taken while the
			// rename runs.
			if(lockType != null) {
				LockRequest req1 = new LockRequest(
					lockType, name, TeamUtil.getAddrUser()[0],
					TeamUtil.getAddrUser()[1], 0L, false);
				LockRequest req2 = new LockRequest(
					lockType, s, TeamUtil.getAddrUser()[0],
					TeamUtil.getAddrUser()[1], 0L, false);
				lockServant.reset();
				lockServant.addLockRequest(req1);
				lockServant.addLockRequest(req2);

				try {
					if(TeamUtil.doLock(lockServant, ComponentSelectionPane.
						this, false) != null) {
						repaint();
						return;
					}
				}
				catch(Exception e) {
					ReportLog.print(e, ReportLog.ERROR);
				}
			}

			renameComponent(name, s);
			if(lockType != null) {
				lockServant.doUnlock();
			}
			// The list is rebuilt so the new name appears in sorted order, and the new name is
			// then selected.
			populate();
			list.setSelectedValue(s, true);
		}
	};

	// handle cancel action
	ActionListener cancelListener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			cancelAction();
		}
	};

	// handle mouse click
	MouseListener listMouseListener = new MouseAdapter() {
		public void mouseClicked(MouseEvent evt) {
			String name = (String) list.getSelectedValue();

			// A double click copies the selected name into the name field in save mode and then
			// runs the OK handling.
			if(2 == evt.getClickCount()) {
				String n = (String) list.getSelectedValue();
				if(n != null && compTF != null) {
					compTF.setText(n);
				}
				okListener.actionPerformed(null);
			}
		}
	};

	// handle list selection
	ListSelectionListener listListener = new ListSelectionListener() {
		public void valueChanged(ListSelectionEvent evt) {
			String name = (String) list.getSelectedValue();
			// The comment of the previous selection, held in oname, is saved before the text area
			// is overwritten with the new selection's comment.
			saveComment(oname);

			if(name != null) {
				commentTF.setText(getComment(name));

				if(compTF != null) {
					compTF.setText(name);
				}
			}
			else {
				commentTF.setText("");
			}

			// oname records this selection so that the next change can save its comment.
			oname = name;
			setEnabled();
		}
	};

	// handle name field
	DocumentListener nameListener = new DocumentListener() {
		// Any edit of the name field re-evaluates which buttons are enabled.
		public void insertUpdate(DocumentEvent evt) {
			setEnabled();
		}
		public void removeUpdate(DocumentEvent evt) {
			setEnabled();
		}
		public void changedUpdate(DocumentEvent evt) {
			setEnabled();
		}
	};

	/**
	 * These initializers run before the constructor body, so the strings, icons and buttons exist
	 * when the layout is built. The listener fields above read catalog only when they fire.
	 */
	private Catalog catalog = Catalog.getCatalog();
	final String no_sel = catalog.getString("designer.componentSelection.selectItem");
	final String DUP_MESSAGE = catalog.getString("designer.componentSelection.cannotRename");
	final String NAMEERR_MESSAGE = catalog.getString("designer.componentSelection.nameError");
	final String ERROR_MESSAGE = catalog.getString("Error");
	final String VALID_MESSAGE = catalog.getString("designer.componentSelection.nameNotValid");
	final Image lock_green = TeamUtil.getGreenLockImage();
	final Image lock_red = TeamUtil.getRedLockImage();
	private JButton okB = new JButton(catalog.getString("OK"));
	protected JButton deleteB = new JButton(catalog.getString("Delete"));
	private JButton renameB = new JButton(catalog.getString("Rename"));
	private JButton cancelB = new JButton(catalog.getString("Close"));
	/**
	 * compTF stays null in open mode; that null is what separates open mode from save mode.
	 */
	private JTextField compTF = null;
	private JTextArea commentTF = new JTextArea();
	protected JList list;
	protected JDialog dialog;
	protected DefaultListModel listMD = new DefaultListModel();
	/**
	 * comps starts empty, so show() returns an empty array when the user never confirms.
	 */
	private String[] comps = new String[0];
	private String oname;
	private final String lockType;
	private boolean lock;
	private LockRepository lockRep;
	/**
	 * The LockServant is shared by every action and reset before each new batch of lock requests.
	 */
	private LockServant lockServant = new LockServant();
	private LockChangeListener lockChangeListener;
	private PropertyChangeListener refreshListener;
	/**
	 * Starts true because the constructor registers the lock listeners itself.
	 */
	private boolean listening = true;
}
