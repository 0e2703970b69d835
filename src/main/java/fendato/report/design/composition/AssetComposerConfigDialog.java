/*
 * Configures the asset composer through a ConfigDialog with general, registry, license and
 * classpath panes. The static show methods build the dialog, attach a listener that calls
 * DesignEnv.save when the dialog fires an action, display it and return whether it ended with OK.
 * The classpath moves in both directions between the asset.composer.classpath system property and
 * the fendato.classpath entry: getProperties reads it and setProperties writes it back.
 */
package fendato.report.design.composition;

import fendato.report.internal.KeyUtil;
import fendato.report.internal.StyleCore;
import fendato.util.Catalog;
import fendato.util.Tool;
import fendato.util.gui.Common2D;
import fendato.util.gui.ConfigDialog;
import fendato.util.gui.DesignEnv;
import fendato.util.gui.GuiTool;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JOptionPane;

/**
 * AssetComposerConfigDialog a dialog used to configure Asset Composer.
 *
 */
public class AssetComposerConfigDialog extends ConfigDialog {
	/**
	 * Constructor.
	 */
	public AssetComposerConfigDialog(Component parent) {
		super(parent);
	}

	/**
	 * Show the configuration dialog.
	 */
	public static boolean show(Component parent) {
		ConfigDialog dialog = new AssetComposerConfigDialog(parent);
		dialog.setActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DesignEnv.save();
			}
		});
		
		Tool.show(dialog);
		return dialog.isOK();
	}

	/**
	 * Show the configuration dialog.
	 */
	public static boolean showAtFront(Component parent, int level, String paneName) {
		ConfigDialog dialog = new AssetComposerConfigDialog(parent);
		// The front pane is chosen before Tool.show displays the dialog.
		dialog.bringToFront(level, paneName);
		dialog.setActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DesignEnv.save();
			}
		});
		
		Tool.show(dialog);
		return dialog.isOK();
	}

	public String getName() {
		return Catalog.getCatalog().getString("Asset Composer");
	}

	public boolean isShowHelp() {
		return false;
	}

	public String getLaxFile() {
		return "composer.lax";
	}

	/**
	 * Get the properties, including the classpath from system properties.
	 */
	protected Properties getProperties() {
		Properties props = super.getProperties();
	
		// the classpath may be in system properties
		String cp = System.getProperty("asset.composer.classpath");
		
		if(cp != null) {
			props.put("fendato.classpath", cp);
		}
		
		return props;	
	}

	/**
	 * Set properties collected from the pane to the properties.
	 */
	protected void setProperties(Properties props) {
		super.setProperties(props);
	
		// copy the configured classpath to system properties
		String cp = (String) props.get("fendato.classpath");
		
		if(cp != null) {
			// Writing the value back lets the next getProperties call see the edited classpath.
			System.setProperty("asset.composer.classpath", cp);
		}
	}

	public Object[][] getPanes() {
		// Each row holds a pane name, the pane and an Integer code; the codes used here are 1, 2,
		// 4 and 8.
		return new Object[][] {
			new Object[] {"General", new QueryGeneralPane(),
						  new Integer(1)},
			new Object[] {"Registry", new ACRegistryPane(),
						  new Integer(2)},
			new Object[] {
				"License", 
				new LicenseKeyPane(this) {
					public boolean getConfig(Properties props) {
						String buf = licenseTF.getText().trim();

						// Because && binds tighter than ||, the key is rejected if it is empty, if
						// a limited installation gets a key not starting with L or T, if verify2
						// with R returns 0, or if neither DataWorksheet nor Server is available.
						if(buf.length() == 0 ||
							StyleCore.isLimited() && 
							buf.charAt(0) != 'L' && buf.charAt(0) != 'T' ||
							KeyUtil.verify2(buf, 'R') == 0 ||
							(!Tool.isComponentAvailable("DataWorksheet") &&
							!Tool.isComponentAvailable("Server")))
						{
							GuiTool.showMessageDialog(Common2D.findFrame(this),
								msg_invalid_key,
								Catalog.getCatalog().getString("Error"),
								JOptionPane.ERROR_MESSAGE);
							return false;
						}

						// changed records whether the key differs from the stored license.key, and
						// only a different key is written.
						changed = !buf.equals(props.get("license.key"));
						
						if(changed) {
							props.put("license.key", buf);
						}
						
						return true;
					}
				}, 
				new Integer(4)
			},
			new Object[] {"Classpath", new ClasspathPane(this),
						  new Integer(8)}
		};
	}

	/**
	 * Registry pane that hides both report properties and UQL detail.
	 */
	protected class ACRegistryPane extends RegistryPane {
		protected ACRegistryPane() {
			super(AssetComposerConfigDialog.this);
		}

		protected boolean showReportProperties() {
			return false;
		}

		protected boolean showUQLDetail() {
			return false;
		}
	}

	/**
	 * General pane that hides report properties.
	 */
	protected class QueryGeneralPane extends GeneralPane {
		protected QueryGeneralPane() {
			super(AssetComposerConfigDialog.this);
		}

		protected boolean showReportProperties() {
			return false;
		}
	}
}
