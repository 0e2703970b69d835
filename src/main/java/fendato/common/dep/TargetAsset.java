package fendato.common.dep;

import fendato.analytic.alert.Metric;
import fendato.analytic.alert.ScorecardManager;
import fendato.analytic.alert.Target;

import java.util.Vector;

/**
 * Target dependend asset.
 *
 */
public class TargetAsset extends AbstractXAsset {
    /**
     * Type of the asset.
     */
    public static final String TARGET = "TARGET";

    // default constructor
    public TargetAsset() {
    }

    /**
     * Constructor.
     */
    public TargetAsset(String target, String user) {
	this();
	this.target = target;
	this.user = user;
    }

    /**
     * Get the list of dependencies, i.e. assets that this asset depends on.
     */
    public XAssetDependency[] getDependencies() {
	// There is at most one dependency, on the target's metric. An unknown target or a missing
	// metric yields an empty array.
	Vector<XAssetDependency> deps = new Vector<>();
	ScorecardManager mgr = ScorecardManager.getScorecardManager();
	Target targobj = mgr.getTarget(target);

	if (targobj != null) {
	    Metric metric = targobj.getMetric();

	    if (metric != null) {
		String src_desc = catalog.getString("common.xasset.target", target);
		String desc = generateDescription(src_desc,
			catalog.getString("common.xasset.metric", metric.getName()));

		deps.add(new XAssetDependency(new MetricAsset(metric.getName()),
		    this, XAssetDependency.TARGET_METRIC, desc));
	    }
	}

	return deps.toArray(new XAssetDependency[deps.size()]);
    }

    /**
     * Get the path of the asset.
     */
    public String getPath() {
	return target;
    }

    /**
     * Get the type of the asset.
     */
    public String getType() {
	return TARGET;
    }

    /**
     * Get the user name of the asset.
     */
    public String getUser() {
	return user;
    }

    /**
     * Parses an identifier string.
     */
    public void parseIdentifier(String val) {
	// The format is "<class>^<target>^<user>". The target ends at the next caret, so it must not
	// contain "^", but the user part may. The value must contain both carets, or substring throws.
	int idx = val.indexOf("^");

	if(!val.substring(0, idx).equals(this.getClass().getName())) {
	    return;
	}

	val = val.substring(idx + 1);

	idx = val.indexOf("^");
	target = val.substring(0, idx);
	user = val.substring(idx + 1);

	// "__NULL__" is how toIdentifier writes a missing user, so it maps back to null.
	if("__NULL__".equals(user)) {
	    user = null;
	}
    }

    /**
     * Parse an identifier with a path and a user name. A null user name
     * indicates a public object (e.g. Folder).
     *
     * @param path the path of the asset.
     * @param user the user name of the asset.
     */
    public void parseIdentifier(String path, String user) {
	this.target = path;
	this.user = user;
    }

    /**
     * Create an identifier for this asset. An identifier can be parsed by
     * <tt>parseIdentifier(String)</tt>.
     *
     * @return the identifier of the asset.
     */
    public String toIdentifier() {
	StringBuffer buf = new StringBuffer();
	buf.append(this.getClass().getName());
	buf.append("^");
	buf.append(target);
	buf.append("^");
	// A null user still fills the third field, so parseIdentifier always finds the second caret.
	buf.append(user == null ? "__NULL__" : user);
	return buf.toString();
    }

    private String target;
    private String user;

}
