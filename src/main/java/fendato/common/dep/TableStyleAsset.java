package fendato.common.dep;

import fendato.report.LibManager;
import fendato.report.style.XTableStyle;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

/**
 * Table style dependent asset.
 *
 */
public class TableStyleAsset extends AbstractXAsset {
    /**
     * Type of the asset.
     */
    public static final String TABLESTYLE = "TABLESTYLE";

    // default constructor
    public TableStyleAsset() {
    }

    /**
     * Constructor.
     */
    public TableStyleAsset(String style) {
	this();
	this.style = style;
    }

    /**
     * Get the list of dependencies, i.e. assets that this asset depends on.
     */
    public XAssetDependency[] getDependencies() {
	// table style asset does not have real dependencies
	return new XAssetDependency[0];
    }

    /**
     * Get the path of the asset.
     */
    public String getPath() {
	return style;
    }

    /**
     * Get the type of the asset.
     */
    public String getType() {
	return TABLESTYLE;
    }

    /**
     * Get the user name of the asset.
     */
    public String getUser() {
	// table styles are not owned by a user
	return null;
    }

    /**
     * Parses an identifier string.
     */
    public void parseIdentifier(String val) {
	// The value must contain "^". If the text before the first caret is not this class's name,
	// style is left unchanged. Everything after that caret becomes the style name, even if it
	// holds more carets.
	int idx = val.indexOf("^");

	if(!val.substring(0, idx).equals(this.getClass().getName())) {
	    return;
	}

	val = val.substring(idx + 1);

	style = val;
    }

    /**
     * Parse an identifier with a path and a user name. A null user name
     * indicates a public object (e.g. Folder).
     *
     * @param path the path of the asset.
     * @param user the user name of the asset.
     */
    public void parseIdentifier(String path, String user) {
	// The user is ignored, since table styles have no owner.
	this.style = path;
    }

    /**
     * Create an identifier for this asset. An identifier can be parsed by
     * <tt>parseIdentifier(String)</tt>.
     *
     * @return the identifier of the asset.
     */
    public String toIdentifier() {
	// Has the form "<class name>^<style>". parseIdentifier(String) splits only at the first caret,
	// so a style name with carets reads back intact.
	return this.getClass().getName() + "^" + style;
    }

    /**
     * Parse the contents of this asset.
     */
    @Override
    public synchronized void parseContent(InputStream in, XAssetConfig config)
	throws Exception
    {
	// a leading comment block is skipped, the rest is the style content
	BufferedReader reader = new BufferedReader(new InputStreamReader(in));
	String str = reader.readLine();
	StringBuffer sb = new StringBuffer();
	ByteArrayOutputStream bos = new ByteArrayOutputStream();

	// An empty stream leaves the style library untouched.
	if(str == null) {
	    return;
	}
	else if(str.equals("__COMMENT__")) {
	    // Lines up to the end marker are the comment, not style content. If the marker never
	    // appears, the whole rest is treated as comment and the style parse gets no input.
	    while((str = reader.readLine()) != null) {
		if(!str.equals("__END OF COMMENT__")) {
		    sb.append(str + "\n");
		}
		else {
		    break;
		}
	    }
	}
	else {
	    // Without a comment marker, the first line already belongs to the style and must be kept.
	    bos.write((str + "\n").getBytes());
	}

	while((str = reader.readLine()) != null) {
	    bos.write((str + "\n").getBytes());
	}

	bos.flush();

	XTableStyle table = XTableStyle.getXTableStyle(null,
		new ByteArrayInputStream(bos.toByteArray()));
	bos.close();
	in.close();

	// Content that did not parse into a style is dropped without saving.
	if(table == null) {
	    return;
	}

    	LibManager mgr = LibManager.getManager();
	String name = table.getName();
	// A null config never overwrites. An existing style of the same name is kept unless
	// overwriting is requested.
	boolean replace = config != null && config.isOverwriting();

	// only add if it does not exist yet, unless overwriting
	if(mgr.getTableStyle(name) == null || replace) {
	    mgr.setTableStyle(name, table);
	    mgr.save();
	}
    }

    /**
     * Write content of the asset. It typically puts one zip entry in the
     * jar output stream.
     *
     * @param out the jar output stream.
     */
    @Override
    public synchronized void writeContent(OutputStream out) throws Exception {
	JarOutputStream jout = getJarOutputStream(out);

	ZipEntry entry = new ZipEntry(getType() + "_" +
	    replaceFilePath(toIdentifier()));

	jout.putNextEntry(entry);

	LibManager mgr = LibManager.getManager();

	// write out comment, if any
	String comment = mgr.getTableStyleComment(style);

	// A blank comment writes no block, so the entry begins directly with style content, as
	// parseContent expects.
	if(comment != null && comment.trim().length() > 0) {
	    // The writer is flushed, not closed, because closing it would close the jar stream before
	    // the style is exported.
	    PrintWriter pw = new PrintWriter(jout);
	    pw.println("__COMMENT__");
	    pw.print(comment);

	    if(!comment.endsWith("\n")) {
		pw.println();
	    }

	    pw.println("__END OF COMMENT__");
	    pw.flush();
	}

	XTableStyle table = mgr.getTableStyle(style);

	if(table == null) {
	    return;
	}

	table.export(jout);
	jout.flush();
    }

    private String style;
}
