/*
 * Adds a "Map" tab, first in the inherited painter property folder, for editing a map element's
 * feature background, labelling mode, value format, aspect ratio and automatic labelling. The
 * label and value checkboxes are kept mutually exclusive, and the format combo is enabled only
 * while values are shown. setElement loads the controls from the element, and populateElement
 * checks the typed pattern before writing everything back.
 */
package fendato.report.design;

import fendato.report.ReportElement;
import fendato.report.internal.MapElementDef;
import fendato.util.gui.GuiTool;
import fendato.util.gui.Property2Panel;
import fendato.widget.ColorComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

public class MapProperty extends PainterProperty
{
    public MapProperty(DesignView view) {
        // The inherited folder must already exist, because the map tab is inserted into it at
        // position 0.
        super(view);
        setTitle(catalog.getString("Map Properties"));

        Property2Panel panel = new Property2Panel();
        folder.insertTab(catalog.getString("Map"), null, panel,
                catalog.getString("Map Properties"), 0);

        featureBackgroundCombo = new ColorComboBox();
        // The map feature background must be a real color, so the transparent choice is turned
        // off.
        featureBackgroundCombo.setAllowTransparent(false);
        panel.add(catalog.getString("Map Feature Background"),
                new Object[][] {{catalog.getString("Background") + ":", featureBackgroundCombo}});

        showLabelsCheck = new JCheckBox(catalog.getString("Show Labels"));
        // Unchecking labels leaves the value checkbox alone, so both can end up cleared.
        showLabelsCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                if(showLabelsCheck.isSelected()) {
                    showValuesCheck.setSelected(false);
                    valueFormatCombo.setEnabled(false);
                }
            }
        });
        showValuesCheck = new JCheckBox(catalog.getString("Show Values"));
        showValuesCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                if(showValuesCheck.isSelected()) {
                    showLabelsCheck.setSelected(false);
                    valueFormatCombo.setEnabled(true);
                }
                else {
                    valueFormatCombo.setEnabled(false);
                }
            }
        });
        // Editable, so a pattern not in the preset list can be typed.
        valueFormatCombo = new JComboBox(FormatsPane.decimalFormats);
        valueFormatCombo.setEditable(true);
        valueFormatCombo.setEnabled(false);

        panel.add(catalog.getString("Feature Labels"),
                new Object[][] {{showLabelsCheck},
                    {showValuesCheck, catalog.getString("Value Format") + ":", valueFormatCombo}});

        aspectRatioCheck = new JCheckBox(catalog.getString("Maintain Aspect Ratio"));
        panel.add(catalog.getString("Maintain Aspect Ratio"),
                new Object[][] {{aspectRatioCheck}});
        
        automaticLabelCheck = new JCheckBox(catalog.getString("Automatic Labeling"));
        panel.add(catalog.getString("Automatic Labeling"),
                new Object[][] {{automaticLabelCheck}});
    }

    /**
     * Set the element to be displayed and edited.
     * @param obj element object.
     */
    public void setElement(ReportElement obj) {
        super.setElement(obj);
        // The element must be a MapElementDef; any other type fails this cast.
        element = (MapElementDef) obj;
        featureBackgroundCombo.setSelectedColor(element.getFeatureBackground());
        aspectRatioCheck.setSelected(element.isMaintainAspectRatio());
        automaticLabelCheck.setSelected(element.isAutomaticLabel());

        // If both flags are set, labels win and the values checkbox is cleared.
        if(element.isShowLabels()) {
            // setSelected does not fire action listeners, so the format combo's enabled state is
            // set here by hand.
            showLabelsCheck.setSelected(true);
            showValuesCheck.setSelected(false);
            valueFormatCombo.setSelectedItem(null);
            valueFormatCombo.setEnabled(false);
        }
        else if(element.isShowValues()) {
            showLabelsCheck.setSelected(false);
            showValuesCheck.setSelected(true);

            if(element.getValueFormat() != null) {
                // The stored format must be a DecimalFormat; its pattern string is what the combo
                // shows.
                valueFormatCombo.setSelectedItem(
                    ((DecimalFormat) element.getValueFormat()).toPattern());
            }
            else {
                valueFormatCombo.setSelectedItem(null);
            }

            valueFormatCombo.setEnabled(true);
        }
        else {
            showLabelsCheck.setSelected(false);
            showValuesCheck.setSelected(false);
            valueFormatCombo.setSelectedItem(null);
            valueFormatCombo.setEnabled(false);
        }
    }

    /**
     * Write values to the element.
     */
    public boolean populateElement() {
        // The pattern is saved even while the combo is disabled. An invalid pattern is
        // rejected before any setting is written.
        String pattern = (String) valueFormatCombo.getSelectedItem();
        DecimalFormat format = null;

        // A null or blank entry clears the format. A typed pattern such as "#.#.#" makes
        // DecimalFormat throw, which shows the dialog and returns false with the element left
        // unchanged.
        if(pattern != null && pattern.trim().length() > 0) {
            try {
                format = new DecimalFormat(pattern);
            }
            catch(IllegalArgumentException ex) {
                GuiTool.showMessageDialog(this,
                    catalog.getString("designer.common.invalidFormatString", pattern));
                return false;
            }
        }

        // Inherited painter settings are written first, then the map-specific ones.
        super.populateElement();
        element.setFeatureBackground(featureBackgroundCombo.getSelectedColor());
        element.setShowLabels(showLabelsCheck.isSelected());
        element.setShowValues(showValuesCheck.isSelected());
        element.setMaintainAspectRatio(aspectRatioCheck.isSelected());
        element.setAutomaticLabel(automaticLabelCheck.isSelected());
        element.setValueFormat(format);

        return true;
    }

    private MapElementDef element = null;
    private ColorComboBox featureBackgroundCombo = null;
    private JCheckBox showLabelsCheck = null;
    private JCheckBox showValuesCheck = null;
    private JCheckBox aspectRatioCheck = null;
    private JCheckBox automaticLabelCheck = null;
    private JComboBox valueFormatCombo = null;
}
