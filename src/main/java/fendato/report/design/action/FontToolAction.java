/*
 * Builds a toolbar with a font-name combo, a size combo and bold, italic and underline toggles,
 * and turns any change on them into a StyleFont that it sets as the design view's current font.
 * Every control reports to actionPerformed, which starts from the selected element's font (a table
 * format's font overrides it, the report's current font stands in when nothing is selected),
 * rebuilds the style bits from the toggles and reads the size. setFont goes the other way, loading
 * the controls from a font with the listeners removed so that loading does not write the font
 * straight back. The toolbar's setEnabled passes the state to each control.
 */
package fendato.report.design.action;

import fendato.report.ReportElement;
import fendato.report.ReportSheet;
import fendato.report.StyleConstants;
import fendato.report.StyleFont;
import fendato.report.design.DesignView;
import fendato.report.internal.Common;
import fendato.report.internal.table.TableFormat;
import fendato.util.Catalog;
import fendato.util.gui.Common2D;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Font Tool Action, to set font type/size/style for the design or
 * the preview.
 *
 */
public class FontToolAction extends DesignAction {

    public FontToolAction() {
        super("Font", null, ' ');

        bar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        fontCombo = new ComboBox(Common.getAllFonts());
        bar.add(fontCombo);

        Dimension dim = fontCombo.getPreferredSize();
        // Fixes the width at 150 pixels and keeps the preferred height.
        dim.width = 150;
        fontCombo.setPreferredSize(dim);
        fontCombo.setToolTipText(Catalog.getCatalog().getString("Select Font"));
        fontCombo.setSelectedIndex(0); // default font
        bar.add(Box.createRigidArea(new Dimension(1, 1)));

        sizeCombo = new ComboBox(fnSize);
        bar.add(sizeCombo);
        sizeCombo.setToolTipText(Catalog.getCatalog().getString("Font Size"));
        // Editable so a size missing from fnSize can be typed in; actionPerformed parses whatever
        // text is there.
        sizeCombo.setEditable(true);
        sizeCombo.setSelectedItem("" + DEFAULT_SIZE); // default size
        sizeCombo.getEditor().getEditorComponent().setBackground(
                sizeCombo.getBackground());
        bar.add(new JToolBar.Separator());

        bar.add(boldB = Common2D.createToolButton(DesignView.class,
                "images/bold.gif", false));
        boldB.setToolTipText(Catalog.getCatalog().getString("Bold"));
        bar.add(italicB = Common2D.createToolButton(DesignView.class,
                "images/italic.gif", false));
        italicB.setToolTipText(Catalog.getCatalog().getString("Italic"));
        bar.add(underlineB = Common2D.createToolButton(DesignView.class,
                "images/underline.gif", false));
        underlineB.setToolTipText(Catalog.getCatalog().getString("Underline"));

        // Listeners are added only after the initial selections above, so setting the defaults
        // does not fire actionPerformed.
        boldB.addActionListener(this);
        italicB.addActionListener(this);
        underlineB.addActionListener(this);
        fontCombo.addActionListener(this);
        sizeCombo.addActionListener(this);
    }

    /**
     * Get the help ID.
     */
    @Override
    public String getHelpID() {
        return "popup.button.font,,popup.button.fontsize,,popup.button.bold," +
            "popup.button.italic,popup.button.underline";
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        ReportSheet report = getReport();
        ReportElement elem = (designview == null) ? null : designview.getCurrent();
        // The design view is assumed present here, which isEnabled requires.
        Font fnt = (elem == null) ? report.getCurrentFont() : elem.getFont();
        TableFormat fmt = designview.getCurrentTableFormat();

        // A table format font, when set, replaces the element or report font as the base.
        if (fmt != null && fmt.font != null) {
            fnt = fmt.font;
        }

        // keep the upper style bits, clear the underline bit
        int style = fnt.getStyle() & 0xfff0;
        // Bold and italic sit in the low bits, so the mask above clears them too: a style of 3
        // (bold and italic) becomes 0 and is rebuilt only from the toggles below.
        style = style & (~StyleFont.UNDERLINE);

        // Fonts that are not StyleFont get a thin line for both the underline and strike styles.
        int uStyle = (fnt instanceof StyleFont) ?
            ((StyleFont) fnt).getUnderlineStyle() : StyleConstants.THIN_LINE;
        int sStyle = (fnt instanceof StyleFont) ?
            ((StyleFont) fnt).getStrikelineStyle() : StyleConstants.THIN_LINE;
        int val = 0;

        if (boldB.isSelected()) {
            style |= Font.BOLD;
        }

        if (italicB.isSelected()) {
            style |= Font.ITALIC;
        }

        if (underlineB.isSelected()) {
            style |= StyleFont.UNDERLINE;

            // A zero underline style is replaced with the same thin line, so a selected underline
            // always carries a style.
            if (uStyle == 0) {
                uStyle = StyleConstants.THIN_LINE;
            }
        }

        int fontSize = 0;

        try {
            // "12" gives 12; a negative value, text such as "abc", or a null item (parseInt
            // throws) falls back to DEFAULT_SIZE, 10; "0" is kept.
            fontSize = Integer.parseInt((String) sizeCombo.getSelectedItem());

            if (fontSize < 0) {
                fontSize = DEFAULT_SIZE;
            }
        } catch (Exception ex) {
            fontSize = DEFAULT_SIZE;
        }

        // Underline and strike line styles carry over from the base font, so toggling bold does
        // not lose them.
        StyleFont newFont = new StyleFont((String) fontCombo.getSelectedItem(),
                style, fontSize, uStyle, sStyle);

        designview.setCurrentFont(newFont);
    }

    /**
     * Get the toolbar component.
     */
    @Override
    public Component getToolbarComponent() {
        return bar;
    }

    /**
     * Configure the check boxes for specified font.
     */
    public void setFont(Font fnt) {
        // Detach first, so the programmatic selections below do not re-enter actionPerformed and
        // reapply the font.
        boldB.removeActionListener(this);
        italicB.removeActionListener(this);
        underlineB.removeActionListener(this);
        fontCombo.removeActionListener(this);
        sizeCombo.removeActionListener(this);

        int style = fnt.getStyle();

        // The font combo is not editable, so a name missing from its list leaves the previous
        // selection in place.
        fontCombo.setSelectedItem(fnt.getName());
        sizeCombo.setSelectedItem(Integer.toString(fnt.getSize()));
        boldB.setSelected((style & Font.BOLD) != 0);
        italicB.setSelected((style & Font.ITALIC) != 0);
        underlineB.setSelected((style & StyleFont.UNDERLINE) != 0);

        boldB.addActionListener(this);
        italicB.addActionListener(this);
        underlineB.addActionListener(this);
        fontCombo.addActionListener(this);
        sizeCombo.addActionListener(this);
    }

    /**
     * Test if the action is enabled.
     */
    @Override
    public boolean isEnabled() {
        // Enabled only with a design view, since actionPerformed applies the font there.
        return designview != null;
    }

    // combo box whose maximum size is its preferred size
    class ComboBox extends JComboBox {
        public ComboBox(Object[] items) {
            super(items);
        }

        @Override
        public Dimension getMaximumSize() {
            // Capping the maximum at the preferred size keeps the toolbar layout from stretching
            // the combo.
            return getPreferredSize();
        }
    }

    /**
     * Sizes kept as strings so setFont can select them with Integer.toString and actionPerformed
     * can parse them back.
     */
    static String[] fnSize = { "6", "7", "8", "9", "10", "11", "12",
            "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72" };
    /**
     * A non-floating toolbar whose setEnabled also enables or disables all five controls.
     */
    private JToolBar bar=new JToolBar()
    {
            {
                    setFloatable(false);
            }

            @Override
            public void setEnabled(boolean enabled)
            {
                    super.setEnabled(enabled);
                    boldB.setEnabled(enabled);
                    italicB.setEnabled(enabled);
                    underlineB.setEnabled(enabled);
                    fontCombo.setEnabled(enabled);
                    sizeCombo.setEnabled(enabled);
            }

            public Dimension getMaximumSize()
            {
                    return bar.getPreferredSize();
            }
        };
    /**
     * Default size used for the initial selection and for any size text that fails to parse or is
     * negative.
     */
    private int DEFAULT_SIZE = 10;
    private JComboBox fontCombo;
    private JComboBox sizeCombo;
    private JToggleButton boldB;
    private JToggleButton italicB;
    private JToggleButton underlineB;
}
