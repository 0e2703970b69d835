package fendato.report.design.action;

import fendato.report.ReportSheet;
import fendato.report.design.BeanDesignView;
import fendato.report.design.ParameterDesignView;
import fendato.util.Catalog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * FooterToolAction, used to choose a footer section.
 *
 */
public class FooterToolAction extends MenuButtonAction {

    public FooterToolAction() {
        super("Footer", "/fendato/report/design/images/footer.gif");
    }

    /**
     * Get the help ID.
     */
    @Override
    public String getHelpID() {
        return "popup.button.footer";
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // 512 is the footer target
        if (designview.getTarget() != 512) {
            designview.setTarget(512);
            processStateChange(true);
        }
    }

    /**
     * Get all the selection choices under this button.
     */
    @Override
    public Enumeration getElements() {
        // Named footers are the keys of the report's footer map. Returns null when there is no
        // report.
        return getReport() == null ? null : getReport().getElementFooters().keys();
    }

    /**
     * Add the default components, i.e. footer section buttons, to
     * the choice menu.
     */
    @Override
    public void addDefaultItems(JPopupMenu menu, ButtonGroup group) {
        // Targets 512 to 515 are the default, first page, even page and odd page footers. Default
        // starts selected.
        JRadioButtonMenuItem mi1 = new JRadioButtonMenuItem(Catalog.getCatalog().getString("Default"), true);
        mi1.addItemListener(new TargetListener(512));
        JRadioButtonMenuItem mi2 = new JRadioButtonMenuItem(Catalog.getCatalog().getString("First Page"), false);
        mi2.addItemListener(new TargetListener(513));
        JRadioButtonMenuItem mi3 = new JRadioButtonMenuItem(Catalog.getCatalog().getString("Even Page"), false);
        mi3.addItemListener(new TargetListener(514));
        JRadioButtonMenuItem mi4 = new JRadioButtonMenuItem(Catalog.getCatalog().getString("Odd Page"), false);
        mi4.addItemListener(new TargetListener(515));
        menu.add(mi1);
        menu.add(mi2);
        menu.add(mi3);
        menu.add(mi4);

        group.add(mi1);
        group.add(mi2);
        group.add(mi3);
        group.add(mi4);
    }

    /**
     * Remove the target with specified name.
     */
    @Override
    public void remove(String target) {
        // Marks the design changed. The view's current target is left as it is.
        getReport().getElementFooters().remove(target);
        designview.setChanged(true);
    }

    /**
     * Set the source target with specified name. This is used for
     * an enumeration target.
     * @see #setTarget(int)
     */
    @Override
    public void setTarget(String target) {
        ReportSheet sheet = getReport();
        Vector vec = (Vector) sheet.getElementFooters().get(target);

        // A new name gets an empty list stored in the map, so elements added through the override
        // land in that footer.
        if (vec == null) {
            sheet.getElementFooters().put(target, vec = new Vector<>());
        }

        sheet.setOverrideFooter(vec);
        sheet.setCurrentFooter(target);
    }

    /**
     * Set the source target with specified constant, i.e. the position
     * type of the section.
     * @param target the target type, one of the HEADER, FOOTER, etc.
     * constants defined in <tt>DesignView</tt>.
     * @see fendato.report.design.DesignView
     */
    @Override
    public void setTarget(int target) {
        ReportSheet sheet = getReport();
        // Fixed positions take their element list from the report by target constant.
        sheet.setOverrideFooter(sheet.getElements(target));
        sheet.setCurrentFooter(target);
    }

    /**
     * Set the action to be active.
     */
    @Override
    public void setActive(Component comp) {
        super.setActive(comp);
        // The button shows as selected only for the default footer 512, not for the first, even or
        // odd page footers.
        button.setSelected(designview != null &&
            designview.getTarget() == 512);
    }

    /**
     * Test if the action is enabled.
     */
    @Override
    public boolean isEnabled() {
        // Same rule as FooterAction: no bean or parameter views and no meta-template reports.
        return designview != null && designview.getReport() != null &&
            !(designview instanceof BeanDesignView) &&
            !(designview instanceof ParameterDesignView) &&
            !designview.getReport().isFromMetaTemplate();
    }
}
