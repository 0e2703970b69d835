package fendato.report.jbuilder;

import com.borland.primetime.ide.Browser;
import com.borland.primetime.ide.MessageView;

import fendato.report.ReportLog;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

/**
 * JBuilderError shows the error messages in the Message View.
 */
public class JBuilderError implements ReportLog.Delegate {
	/**
	 * Constructor.
	 */
	protected JBuilderError() {
	}

	/**
	 * Show the error message.
	 * @param exc error message.
	 */
	public static void showErrorMessage(String exc) {
		Browser b = Browser.getActiveBrowser();

		// With no active browser, the message is dropped.
		if(b!=null) {
			// msgView is replaced on every call with the active browser's view.
			msgView = b.getMessageView();
			msgView.addMessage(MessageView.CATEGORY_ERROR, exc);
			msgView.showTab(MessageView.CATEGORY_ERROR);
			msgView.updateUI();
		}
	}

	/**
	 * Show an exception's stack trace in the Message View.
	 * @param exc exception.
	 */
	public static void showErrorMessage(Exception exc) {
		// The whole stack trace is captured in memory and shown as a single message.
		CharArrayWriter writer = new CharArrayWriter();
    	exc.printStackTrace(new PrintWriter(writer, true));

		showErrorMessage(writer.toString());
    }

	/**
	 * Print a debug message.
	 * @param msg the specified debug message.
	 */
	public void print(String msg) {
		showErrorMessage(msg);
	}

	/**
	 * Print an exception.
	 * @param ex the specified exception.
	 */
	public void print(Throwable ex) {
		// The whole stack trace is captured in memory and shown as a single message.
		CharArrayWriter writer = new CharArrayWriter();
		ex.printStackTrace(new PrintWriter(writer, true));
		showErrorMessage(writer.toString());
	}

	private static MessageView msgView;
}
