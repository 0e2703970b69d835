/*
 * Collects timestamped text and exception messages into one shared static console panel and shows
 * it in a window built lazily: a standalone JFrame when no parent is set, or a JDialog owned by
 * the parent Frame or Dialog. Both show methods call init with the current parent, append through
 * ConsolePane.addMessage, and pop the window up through showDialog when the console.show.on.error
 * property is "true" and messages are not suspended. ConsolePane keeps every line in a
 * StringBuffer and copies it into the text area through a queued MessageUpdator, so a burst of
 * messages shares one refresh.
 */
package fendato.report.design;

import fendato.report.ReportLog;
import fendato.util.Catalog;
import fendato.util.GroupedThread;
import fendato.util.TimedQueue;
import fendato.util.Tool;
import fendato.util.gui.CommandPanel;
import fendato.util.gui.DesignEnv;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * MessageDialog provides console messages.
 */
public class MessageDialog
{
	/**
	 * Initialize the message dialog. If the dialog is desired, this
	 * method should be called very early to make sure all messages are
	 * captured.
	 */
	public static void init(Window parent) {
		// Switching parents closes the old window if it is still visible and clears win, so a
		// window owned by the new parent is built below; calling again with the same parent keeps
		// the existing window.
		if(parent != parentWin) {
			if(parentWin != null && console.getParent() != null) {
				// dispose the window currently holding the console
				Window win = fendato.widget.util.Tool.findWindow(console);

				if(win != null && win.isVisible()) {
					win.dispose();
				}
			}

			MessageDialog.win = null;
			MessageDialog.parentWin = parent;
		}

		// Windows are built lazily: a null parent gets a standalone JFrame and a Frame or Dialog
		// parent gets a JDialog owned by it.
		if(win == null) {
			if(parent == null) {
				win = new JFrame(title);
			}
			else if(parent instanceof Frame) {
				win = new JDialog((Frame) parent, title);
			}
			else if(parent instanceof Dialog) {
				win = new JDialog((Dialog) parent, title);
			}

			((RootPaneContainer) win).getContentPane()
				.add(console, BorderLayout.CENTER);
		}
	}

	/**
	 * Show a message.
	 * If the message contains error, the message dialog will be shown.
	 */
	public static void show(String message) {
		init(parentWin);
		// Captured before the new line is added, so the repeat test below compares against the
		// previous content. Stored lines are the timestamp, a space and the message, so
		// endsWith(message + "\n") matches whenever the last message text was identical, whatever
		// its time; a second identical "Load error" is logged but does not reopen the window.
		String message0 = console.getMessage();
		boolean show = DesignEnv.getProperty("console.show.on.error", "true")
			.equals("true");

		// The window opens only if the line was logged, popping up is enabled, messages are not
		// suspended, the text is not a repeat and it contains "error" in any case, e.g. "Parse
		// ERROR in row 3".
		if(console.addMessage(getTimeStamp() + " " + message) && show &&
		   !console.suspendCB.isSelected() &&
		   (message0 == null || !message0.endsWith(message + "\n")) &&
		   message != null &&
		   message.toLowerCase().indexOf("error") >= 0) {
			showDialog(false);
		}
	}

	/**
	 * Show an exception.
	 * If the exception is logged, the message dialog will be shown.
	 */
	public static void show(Throwable exception) {
		init(parentWin);
		// Unlike text messages, no "error" wording is needed: any logged exception opens the
		// window when popping up is enabled.
		boolean logged = console.addMessage(exception);
		String show = DesignEnv.getProperty("console.show.on.error", "true");

		if(logged && show.equals("true") && !console.suspendCB.isSelected()) {
			showDialog(false);
		}
	}

	/**
	 * Show the message dialog.
	 * @param front, true to bring to front always.
	 */
	public static void showDialog(final boolean front) {
		// win must already have been built by init. Showing is deferred to the Swing event thread;
		// an already visible window is only raised, and only when front is true.
		if(!win.isVisible()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					win.pack();
					win.setVisible(true);

					if(front) {
						win.toFront();
					}
				}
			});
		}
		else if(front) {
			win.toFront();
		}
	}

	/**
	 * Get the timestamp.
	 * @return the timestamp.
	 */
	private static String getTimeStamp() {
		return tmfmt.format(new Date());
	}

	/**
	 * The actual console display panel.
	 */
	private static class ConsolePane extends JPanel
	{
		/**
		 * Create the console panel.
		 */
		public ConsolePane() {
			super();

			setLayout(new BorderLayout());
			// Instance field initializers run after super() and before this body, so area, the
			// check boxes and submitB already exist here; catalog is declared first because the
			// check box and button initializers read it.
			area.setBackground(Color.white);
			area.setEditable(false);
			areaSR = new JScrollPane(area);
			areaSR.setPreferredSize(new Dimension(650, 380));
			area.setLineWrap(true);
			add(areaSR, BorderLayout.CENTER);

			CommandPanel buts = new CommandPanel();
			JButton but;
			buts.add(but = new JButton(catalog.getString("Clear", null, false)));
			but.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Clearing empties the buffer and the view but leaves currentException, so
						// Submit Bug still sends the last exception.
						message = new StringBuffer();
						area.setText("");
					}
				});

			// the last exception shown is sent to the bug report address
			buts.add(submitB);
			submitB.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						if(currentException != null) {
							new SubmitBugDialog(fendato.util.gui.Common2D.findFrame(
								ConsolePane.this), currentException).submitBug();
						}
					}
				});

			buts.add(but = new JButton(catalog.getString("Close", null, false)));
			but.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Only hides the window; the console keeps collecting messages and the
						// next showDialog reuses it.
						MessageDialog.win.setVisible(false);
					}
				});

			JPanel sysPanel = new JPanel();
			Grid2Layout gdlay = new Grid2Layout();
			Font fnt = new Font("Dialog", Font.PLAIN, 10);
			sysPanel.setLayout(gdlay);
			showCB.setFont(fnt);
			traceCB.setFont(fnt);
			suspendCB.setFont(fnt);

			Object[] items = {
				catalog.getString("Trace", null, false),
				catalog.getString("Debug", null, false),
				catalog.getString("Info", null, false),
				catalog.getString("Warning", null, false),
				catalog.getString("Error", null, false)
			};
			levelCombo = new JComboBox(items);
			levelCombo.setFont(fnt);
			// The stored level is an index into items, 0 for Trace through 4 for Error; the
			// default "2" selects Info. A value that is not an integer from 0 to 4 makes this
			// throw.
			levelCombo.setSelectedIndex(Integer.parseInt(
				DesignEnv.getProperty("log.detail.level", "2")));
			// Registered after the initial selection, so loading the stored level does not write
			// it back or reset the log threshold.
			levelCombo.addItemListener(levelListener);
			JLabel lb = new JLabel(
				catalog.getString("Detail Level", null, false) + ":");
			lb.setFont(fnt);

			sysPanel.add(showCB, gdlay.at(0, 0));
			sysPanel.add(traceCB, gdlay.at(1, 0));
			sysPanel.add(suspendCB, gdlay.at(0, 1));

			JPanel levelPanel = new JPanel();
			levelPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 1));
			sysPanel.add(levelPanel, gdlay.at(1, 1));
			levelPanel.add(lb);
			levelPanel.add(levelCombo);
			JPanel stPanel = new JPanel();
			stPanel.setLayout(new BorderLayout(5, 5));
			stPanel.add(buts, BorderLayout.SOUTH);
			stPanel.add(sysPanel, BorderLayout.NORTH);
			add(stPanel, BorderLayout.SOUTH);

			showCB.setSelected(DesignEnv.getProperty("console.show.on.error",
				"true").equals("true"));
			traceCB.setSelected(DesignEnv.getProperty("console.exception.trace",
				"false").equals("true"));
			showCB.addActionListener(showListener);
			traceCB.addActionListener(traceListener);
			suspendCB.addActionListener(suspendListener);
		}

		/**
		 * Get the all the messages.
		 * @return the all the messages in a string.
		 */
		public String getMessage() {
			return message.toString();
		}

		/**
		 * Add a message.
		 * @return true if logged.
		 */
		public boolean addMessage(Throwable exception) {
			// While suspended nothing is logged and currentException keeps its earlier value.
			if(suspendCB.isSelected()) {
				return false;
			}

			String trace = DesignEnv.getProperty("console.exception.trace",
				"false");

			boolean logged;

			// Only the exact value "false" gives the one-line toString; any other value prints the
			// full stack trace.
			if(trace.equals("false")) {
				logged = addMessage(exception.toString());
			}
			else {
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw, true);
				exception.printStackTrace(pw);

				// append grouped thread
				Thread thread = Thread.currentThread();

				// For a GroupedThread, the frames its getStackTrace returns are appended after the
				// exception's own trace, each as a tab-prefixed "at" line.
				if(thread instanceof GroupedThread) {
					StackTraceElement[] elems =
						((GroupedThread) thread).getStackTrace();

					for(int i = 0; i < elems.length; i++) {
						pw.println("\tat " + elems[i]);
					}
				}

				logged = addMessage(sw.toString());
			}

			this.currentException = exception;
			return logged;
		}

		/**
		 * Add a message.
		 * @param message the specified message.
		 * @return true if logged.
		 */
		public boolean addMessage(String message) {
			if(suspendCB.isSelected()) {
				return false;
			}

			synchronized(locker) {
				// Once the buffer passes 1,000,000 characters the oldest 20,000 are dropped before
				// appending, e.g. 1,000,050 becomes 980,050 plus the new line; the cut can fall
				// mid-line.
				if(this.message.length() > 1000000) {
					this.message.delete(0, 20000);
				}

				this.message.append(message + "\n");

				// While an updator is still queued, further messages call after(200) on it instead
				// of queuing another. After more than 1000 such calls a fresh MessageUpdator is
				// queued and the counter restarts.
				if(updator != null && pending <= 1000) {
					updator.after(200);
					pending++;
				}
				else {
					updator = new MessageUpdator();
					pending = 0;
					TimedQueue.add(updator);
				}
			}

			return true;
		}

		ActionListener showListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// show rereads this property on every call, so the change applies from the next
				// message.
				DesignEnv.setProperty("console.show.on.error",
					showCB.isSelected() + "");
			}
		};

		ActionListener traceListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				DesignEnv.setProperty("console.exception.trace",
					traceCB.isSelected() + "");
			}
		};

		ActionListener suspendListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				levelCombo.setEnabled(!suspendCB.isSelected());
			}
		};

		ItemListener levelListener = new ItemListener() {
			public void itemStateChanged(ItemEvent evt) {
				int sel = levelCombo.getSelectedIndex();
				DesignEnv.setProperty("log.detail.level", Integer.toString(sel));
				// The index, 0 for Trace to 4 for Error, is both stored and passed unchanged as
				// the ReportLog threshold.
				ReportLog.setThreshold(sel);
			}
		};

		class MessageUpdator extends TimedQueue.TimedRunnable {
			public MessageUpdator() {
				super(200);
			}

			public void run() {
				synchronized(locker) {
					// Clearing updator under the lock makes the next addMessage queue a new
					// MessageUpdator rather than calling after on this one, which is already
					// running.
					updator = null;
				}

				area.setText(ConsolePane.this.message.toString());

				// Runs later on the event thread and shows a 10 by 9 rectangle just above the
				// bottom edge to keep the newest line in view; for a view 2000 pixels high it
				// targets y 1990 to 1998.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						Dimension size = areaSR.getViewport().getViewSize();
						areaSR.getViewport().scrollRectToVisible(
							new Rectangle(0, size.height - 10, 10, 9));
					}
				});
			}
		}

		private Catalog catalog = Catalog.getCatalog();
		private JTextArea area = new JTextArea("", 12, 20);
		private JScrollPane areaSR;
		private JCheckBox showCB = new JCheckBox(
			catalog.getString("Show console on error", null, false));
		private JCheckBox traceCB = new JCheckBox(
			catalog.getString("Show full exception trace", null, false));
		private JCheckBox suspendCB = new JCheckBox(
			catalog.getString("Suspend messages", null, false));
		private JComboBox levelCombo;

		private Throwable currentException = null;
		private JButton submitB =
			new JButton(catalog.getString("Submit Bug", null, false));

		private StringBuffer message = new StringBuffer();
		private MessageUpdator updator;
		private int pending = 0;
		private String locker = "";
	}

	private static Window parentWin = null;
	/**
	 * Created when the class loads, so one panel is shared by every window init builds and its
	 * messages survive parent changes.
	 */
	private static ConsolePane console = new ConsolePane();
	private static DateFormat tmfmt = Tool.createDateFormat("[hh:mm:ss a]");
	private static Window win;
	private static String title = Catalog.getCatalog().getString("Console");
}
