/*
 * Collects a user's description of an error and posts it to a bug-report URL as a form, along with
 * the stack trace of a given throwable and details of the running JVM and OS. The constructor
 * builds a modal dialog with a text area and Submit and Cancel buttons. submitBug shows the
 * dialog, blocks until it closes, then reports whether submit ran through. submit builds the form
 * body by hand, joining text lines with "%0D", posts it, reads and discards the reply, and closes
 * the dialog.
 */
package fendato.report.design;

import fendato.report.ReportLog;
import fendato.report.StyleSheet;
import fendato.util.Catalog;
import fendato.util.gui.GuiTool;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;

/*
 * Dialog box to submit a bug report.
 */
class SubmitBugDialog extends JDialog {
   
   public SubmitBugDialog(Frame parent, Throwable throwable) {
		// Passing true makes the dialog modal, which is what lets submitBug block in show() until
		// submit or Cancel disposes it.
		super(parent, Catalog.getCatalog().getString("Submit Bug"), true);

		bug = throwable;
		// Stays false when the dialog is closed by Cancel or the window, so submitBug then returns
		// false.
		submitted = false;
	      
		buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 10));
		submitButton = new JButton(Catalog.getCatalog().getString("Submit"));
		submitButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				    submit();
				}			    
			} // end of ActionListener()
		);	      

		cancelButton = new JButton(Catalog.getCatalog().getString("Cancel"));
		cancelButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				    // Cancel closes the dialog without touching submitted.
				    dispose();
				}			    
			} // end of ActionListener()
		);	      
	   
		buttonPanel.add(submitButton);
		buttonPanel.add(cancelButton);
	   
		labelPanel = new JPanel();
		labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.Y_AXIS));
		labelPanel.add(new JLabel(" Enter a description of what you were doing when the error occured. The more "));
		labelPanel.add(new JLabel(" information you provide, the better we can find a solution to the problem. "));
	      
		descText = new JTextArea(10, 30);
		descText.setBorder(new BevelBorder(BevelBorder.LOWERED));
	      
		Container cp = getContentPane();
		cp.setLayout(new BorderLayout());
		cp.add(labelPanel, BorderLayout.NORTH);
		cp.add(descText, BorderLayout.CENTER);
		cp.add(buttonPanel, BorderLayout.SOUTH);

		pack();
   }
   
   public void submit() {
		String description = descText.getText();
		// Only an empty text area stops submission; the warning leaves the dialog open for another
		// try.
		if(description == null || description.equals("")) {
		    GuiTool.showMessageDialog(this,
				Catalog.getCatalog().getString("designer.submitBug.enterDescription"),
				Catalog.getCatalog().getString("Submit Bug"), JOptionPane.WARNING_MESSAGE);
		    return;
		}
		
		// The wait cursor covers the blocking network call below, which runs on the event thread
		// because submit is called from the button's listener.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		String stype = "s";
		String email = "designer@vendor.example";
		String fname = "Designer";
		String lname = "Generated";
		String company = "Example+Software";
		String keywords = "Designer";
		String subject = "Designer+generated+bug+report";
		String product = (Designer.sree ? "sree" : "srpro");
		String version = StyleSheet.getVersion();
		// Spaces in this and the following values become '+', the form encoding of a space, before
		// the values are placed in the body.
		version = version.replace(' ', '+');
		String platform = System.getProperty("os.name", "Windows NT");
		platform = platform.replace(' ', '+');
		String jvm = System.getProperty("java.vendor", "Sun Microsystems, Inc.");
		jvm = jvm.replace(' ', '+');
		String jdkversion = System.getProperty("java.version", "1.2.2");
		jdkversion = jdkversion.replace(' ', '+');
		String errors = "";
		String tmpstr = "";
		try {
		    StringWriter sw = new StringWriter();
		    // The trace is written into a StringWriter; if that fails the error is logged and the
		    // errors value ends up empty.
		    bug.printStackTrace(new PrintWriter(sw, true));
		    tmpstr = sw.toString();
		    sw.close();
		}
		catch(Exception e) {
		    ReportLog.print(e, ReportLog.ERROR);
		}
		tmpstr = tmpstr.replace(' ', '+'); 
		// Stack trace lines are joined with "%0D", and empty lines are skipped because
		// StringTokenizer returns no empty tokens, so "a b\n\nc" becomes "a+b%0Dc".
		StringTokenizer tok = new StringTokenizer(tmpstr, "\n", false);
		while(tok.hasMoreTokens()) {
		    if(errors.length() > 0) {
				errors += "%0D";
		    }
		    errors += tok.nextToken();
		}
		
		tok = new StringTokenizer(description, "\n", false);
		description = "";
		while(tok.hasMoreTokens()) {
		    if(description.length() > 0) {
				description += "%0D";
		    }
		    // Each line of the description is URL-encoded on its own and the lines are joined with
		    // "%0D", so "x y\nz" gives "x+y%0Dz".
		    description += URLEncoder.encode(tok.nextToken());
		}
		
		try {
		    // Send report to the vendor's website (the setting bug.report.url names another)
		    URL url = new URL(fendato.util.gui.DesignEnv.getProperty("bug.report.url",
				"http://www.vendor.example/form/form_processor.html"));
		    // The body is assembled as name=value pairs joined by '&', using the values exactly as
		    // prepared above.
		    String translatedData = "form-name=" + "QuestionProcessor" +
				"&stype=" + stype +
				"&email=" + email +
				"&fname=" + fname +
				"&lname=" + lname +
				"&product=" + product +
				"&version=" + version +
				"&platform=" + platform +
				"&jvm=" + jvm +
				"&jdkversion=" + jdkversion +
				"&description=" + description + 
				"&errors=" + errors + 
				"&company=" + company +
				"&keywords=" + keywords +
				"&subject=" + subject;
		    HttpURLConnection connection = (HttpURLConnection)url.openConnection();
		    connection.setRequestMethod("POST");
		    connection.setAllowUserInteraction(false);
		    connection.setDoOutput(true);
		    connection.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
		    connection.setRequestProperty("Content-length", String.valueOf(translatedData.length()));
		    try {
		    PrintWriter pw;
			pw = new PrintWriter(connection.getOutputStream());
			pw.println(translatedData);
			pw.flush();
			pw.close();
			// Any status other than 200 is raised as an exception and ends in the outer catch,
			// which only logs it.
			int responseCode = connection.getResponseCode();
			if(responseCode != HttpURLConnection.HTTP_OK) {
				throw new Exception("Unable to connect to " + url.toExternalForm() + ". " +
			    	"HTTP error code: " + responseCode + ".");
			}
			// Reply lines are read to the end and discarded; only the status code decides success.
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			try {
			Object formResult = null;
			String line;
			// drain the response
			while ((line = in.readLine()) != null) {
			}
			}
			finally {
			in.close();
			}
		    }
		    finally {
			// Disconnecting in finally releases the connection whether writing, the status check
			// or reading fails.
			connection.disconnect();
		    }
		}
		catch(Exception e) {
		    // Failures are logged, not shown; the lines below still run, so the dialog closes and
		    // submitted becomes true either way.
		    ReportLog.print(e, ReportLog.ERROR);
		}
		setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		
		submitted = true;
		this.dispose();
   }
   
   public boolean submitBug() {
		// show() on this modal dialog returns only after submit or Cancel calls dispose.
		show();
		
		return submitted;
   }

   JPanel buttonPanel;
   JButton submitButton;
   JButton cancelButton;
   JPanel labelPanel;
   JTextArea descText;
   Throwable bug;
   boolean submitted;
}
