package fendato.report.design;

import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.ReportFileFilter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * File browse button with an attached text field.
 * The field must be set by setTextField().
 *
 */
public class BrowseButton extends JButton implements ActionListener
{
	/**
	 * default constructor.
	 */
	public BrowseButton()
	{
		this(Catalog.getString("Browse"));
	}

	/**
	 * constructor.
	 */
	public BrowseButton(String label)
	{
		this(label, Catalog.getString("Find Image"));
	}

	/**
	 * constructor.
	 */
	public BrowseButton(String label, String title)
	{
		super(label);
		this.title = title;
		addActionListener(this);
	}

	/**
	 * constructor.
	 */
	public BrowseButton(String label, String title, ReportFileFilter filter)
	{
		this(label, title);
		this.filter = filter;
	}

	/**
	 * Set the text field to update with the resultant file name.
	 */
	public void setTextField(JTextField field)
	{
		this.field = field;
	}

	/**
	 * Get the text field.
	 */
	/**
	 * Name the setting that keeps the folder the chooser opens in.
	 */
	public void setDirectoryProperty(String prop)
	{
		this.dirProperty = prop;
	}

	public JTextField getTextField()
	{
		return field;
	}

	/**
	 * Check if the file is a resource.
	 */
	public boolean isBrowseResource()
	{
		return resource;
	}

	/**
	 * Set if the file is a resource.
	 */
	public void setBrowseResource(boolean val)
	{
		resource = val;
	}

	/**
	 * Show the file dialog.
	 */
	public void actionPerformed(ActionEvent evt)
	{
		// The text field must be set with setTextField() before a file is approved, since the
		// result is written to it.
		JFileChooser chooser = new JFileChooser();
		chooser.addChoosableFileFilter(filter);
		chooser.setDialogTitle(title);
		chooser.setCurrentDirectory(
			new File(DesignEnv.getProperty(dirProperty, ".")));

		if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			// Remember the chosen file's folder so the next browse opens there.
			DesignEnv.setProperty(dirProperty,
				new File(file.getParent()).getAbsolutePath());

			if(resource) {
				field.setText(getResourcePath(file.getAbsolutePath()));
			}
			else {
				field.setText(file.getPath());
			}
		}
	}

	/**
	 * Get the relative path of a resource.
	 */
	protected String getResourcePath(String path) {
		String classpath = System.getProperty("java.class.path");
		// Only directory entries on the classpath can match; the file path is compared against
		// each entry as a string prefix.
		String[] paths = Tool.split(classpath, File.pathSeparatorChar);
		Vector matches = new Vector();
		boolean lower = false;

		// use "/" as separator
		path = path.replace('\\', '/');
		// lowercase the drive letter, e.g. D:/ -> d:/
		if(path.length() > 2 && path.charAt(1) == ':' && path.charAt(2) == '/') {
			path = path.substring(0, 2).toLowerCase() + path.substring(2);
			lower = true;
		}

		for(int i = 0; i < paths.length; i++) {
			paths[i] = paths[i].replace('\\', '/');

			// A trailing "/" keeps an entry such as "lib" from matching a file under "library/".
			if(!paths[i].endsWith("/")) {
				paths[i] = paths[i] + "/";
			}

			// lowercase the drive letter, e.g. D:/ -> d:/
			if(paths[i].length() > 2 && paths[i].charAt(1) == ':' &&
				paths[i].charAt(2) == '/') {
				paths[i] = paths[i].substring(0, 2).toLowerCase() +
					paths[i].substring(2);
			}

			// The selected path has a drive letter, so entries are compared without regard to
			// case.
			if(lower) {
				if(path.toLowerCase().startsWith(paths[i].toLowerCase())) {
					matches.addElement(paths[i]);
				}
			}
			else {
				if(path.startsWith(paths[i])) {
					matches.addElement(paths[i]);
				}
			}
		}

		if(matches.size() > 0) {
			// The first matching entry wins, not the longest. Cutting one character short keeps
			// the leading "/": with entry "d:/work/classes/" and path "d:/work/classes/img/a.gif"
			// the result is "/img/a.gif".
			return path.substring(
				((String) matches.elementAt(0)).length() - 1);
		}

		// With no match, the user is warned and the full path is returned with "/" separators.
		JOptionPane.showMessageDialog(this, no_classpath_msg);
		return path;
	}

	static final String no_classpath_msg =
		Catalog.getString("No classpath directory matching the selected file.\n"
			+ "Enter the resource path manually or update your classpath setting!");
	JTextField field;
	boolean resource = false;
	String dirProperty = "browse.dir";
	String[] postfix = new String[] { "gif", "jpg", "png" };
	String title;
	ReportFileFilter filter = new ReportFileFilter(postfix,
		Catalog.getString("Picture File"));
}
