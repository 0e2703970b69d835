/*
 * Collects scorecard targets once, in the constructor, then hands each out in list order as a
 * TargetAsset built from its name and owner. Targets are filtered by whether a security provider
 * is configured, so one enumeration never mixes names with and without a colon.
 */
package fendato.common.dep;

import fendato.analytic.alert.ScorecardManager;
import fendato.analytic.alert.Target;
import fendato.sree.security.SecurityEngine;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Target asset enumeration.
 *
 */
public class TargetEnumeration implements XAssetEnumeration {
    /**
     * Constructor.
     */
    public TargetEnumeration() {
	ScorecardManager mgr = ScorecardManager.getScorecardManager();
	targets = new Vector<Target>();
        Enumeration<?> iterator = mgr.getAllTargets();
        boolean hasOrganization = false;

        // Any exception here leaves hasOrganization false, so filtering falls back to the
        // no-provider rule.
        try {
            hasOrganization =
               (SecurityEngine.getSecurity().getSecurityProvider() != null);
        }
        catch(Exception ex) {
        }

        while (iterator.hasMoreElements()) {
            Target target = (Target)iterator.nextElement();

            // With a provider, a name like "a:b" is kept and "ab" is dropped; without a provider,
            // the reverse holds.
            if(hasOrganization && target.getName().indexOf(":") >= 0 ||
               !hasOrganization && target.getName().indexOf(":") < 0) {
               targets.add(target);
            }
	}
    }

    /**
     * Returns <tt>true</tt> if the enumeration has more elements.
     */
    @Override
    public boolean hasMoreElements() {
	return targets != null && currentIndex < targets.size();
    }

    /**
     * Get the next element in the enumeration.
     * @return an implementation of the <tt>XAsset</tt> interface.
     */
    @Override
    public Object nextElement() throws NoSuchElementException {
	Target target = (Target) targets.get(currentIndex++);
	return new TargetAsset(target.getName(), target.getOwner());
    }

    private Vector targets;
    private int currentIndex;
}
