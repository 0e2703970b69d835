/*
 * getSRInstallKey builds the single instance on its first call, checking the license with that
 * call's root; later calls return it and ignore their root.
 */
package fendato.report.jbuilder;

import fendato.report.internal.KeyUtil;

import java.awt.Component;

/*
 *  SRInstallKey checks the designer license key once and keeps the result.
 */

public class SRInstallKey {
	private SRInstallKey(Component root) {
		valid = KeyUtil.checkDesignLicense(root);

		if (!valid) {
			System.err.println("Invalid StyleReport License Key...\n");
		}
	}

	public static SRInstallKey getSRInstallKey(Component root) {
		if (srInstall == null) {
			srInstall = new SRInstallKey(root);
		}

		return srInstall;
	}

	public boolean isValidKey() {
		return valid;
	}

	/**
	 * valid is static, so this change shows through every reference.
	 */
	public void setValidKey(boolean valid) {
		SRInstallKey.valid = valid;
	}

	static SRInstallKey srInstall = null;
	static boolean valid = false;
}
