/*
 * Dialog that lets the user pick one horizontal and one vertical alignment and passes them to
 * DesignView.align as a single bit mask. The boxes for each axis share a ButtonGroup, so at most
 * one per axis is checked. Any box change sets a dirty flag; Apply always aligns and clears it,
 * while OK aligns only if something changed since the last Apply, then closes. Cancel closes
 * without reverting an earlier Apply. A help button and context help IDs are added only when
 * Designer supplies a help listener.
 */
package fendato.report.design;

import fendato.report.StyleConstants;
import fendato.util.Catalog;
import fendato.util.gui.CommandPanel;
import fendato.widget.Grid2Layout;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.help.CSH;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * AlignmentDialog provides a dialog to define the report element alignment.
 *
 */
public class AlignmentDialog extends JDialog
{
    /**
     * Constructor.
     */
    public AlignmentDialog(Frame parent, DesignView view) {
        super(parent);

        // Field initializers run after super(parent), so okB already exists here; pressing Enter
        // fires OK.
        getRootPane().setDefaultButton(okB);
        setTitle(catalog.getString("Align elements"));
        this.view = view;

        ImageIcon leftIcon = new ImageIcon(this.getClass().getResource(
            "images/left-align.gif"));
        ImageIcon centerIcon = new ImageIcon(this.getClass().getResource(
            "images/center-align.gif"));
        ImageIcon rightIcon = new ImageIcon(this.getClass().getResource(
            "images/right-align.gif"));
        ImageIcon topIcon = new ImageIcon(this.getClass().getResource(
            "images/top-align.gif"));
        ImageIcon middleIcon = new ImageIcon(this.getClass().getResource(
            "images/middle-align.gif"));
        ImageIcon bottomIcon = new ImageIcon(this.getClass().getResource(
            "images/bottom-align.gif"));

        // Each box reports to the shared checkListener, which only sets the dirty flag.
        leftRB = new JCheckBox(catalog.getString("Left"));
        leftRB.addItemListener(checkListener);
        centerRB = new JCheckBox(catalog.getString("Center"));
        centerRB.addItemListener(checkListener);
        rightRB = new JCheckBox(catalog.getString("Right"));
        rightRB.addItemListener(checkListener);
        topRB = new JCheckBox(catalog.getString("Top"));
        topRB.addItemListener(checkListener);
        // The vertical middle box reuses the Center label, and only its icon tells it apart from
        // the horizontal centerRB.
        middleRB = new JCheckBox(catalog.getString("Center"));
        middleRB.addItemListener(checkListener);
        bottomRB = new JCheckBox(catalog.getString("Bottom"));
        bottomRB.addItemListener(checkListener);

        getContentPane().setLayout(new BorderLayout(5, 5));

        JPanel panel = new JPanel();
        Grid2Layout g2Layout = new Grid2Layout();
        panel.setLayout(g2Layout);

        panel.add(new JLabel(leftIcon), g2Layout.at(0, 1, 1, 1, 4));
        panel.add(leftRB, g2Layout.at(0, 2));
        panel.add(new JLabel(centerIcon), g2Layout.at(0, 3));
        panel.add(centerRB, g2Layout.at(0, 4));
        panel.add(new JLabel(rightIcon), g2Layout.at(0, 5));
        panel.add(rightRB, g2Layout.at(0, 6));
        panel.add(new JLabel(topIcon), g2Layout.at(1, 0));
        panel.add(topRB, g2Layout.at(1, 1));
        panel.add(new JLabel(middleIcon), g2Layout.at(2, 0));
        panel.add(middleRB, g2Layout.at(2, 1));
        panel.add(new JLabel(bottomIcon), g2Layout.at(3, 0));
        panel.add(bottomRB, g2Layout.at(3, 1));
        panel.setBorder(new EmptyBorder(2, 2, 2, 2));
        getContentPane().add(panel, BorderLayout.CENTER);

        JPanel buttonPanel = new CommandPanel();
        buttonPanel.add(okB);
        buttonPanel.add(cancelB);
        buttonPanel.add(applyB);

        if(Designer.getCSHelpListener() != null) {
            JButton helpBtn = new JButton(Catalog.getCatalog().getString("Help"));
            helpBtn.addActionListener(Designer.getCSHelpListener());
            (((CommandPanel) buttonPanel)).setHelpButton(helpBtn);

            CSH.setHelpIDString(leftRB, "popup.align.left");
            CSH.setHelpIDString(centerRB, "popup.align.center");
            CSH.setHelpIDString(rightRB, "popup.align.right");
            CSH.setHelpIDString(topRB, "popup.align.top");
            CSH.setHelpIDString(middleRB, "popup.align.middle");
            CSH.setHelpIDString(bottomRB, "popup.align.bottom");
        }

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        applyB.addActionListener(applyListener);
        okB.addActionListener(okListener);
        cancelB.addActionListener(cancelListener);

        // Group the horizontal check boxes and the vertical check boxes.
        hgroup.add(leftRB);
        // Since a ButtonGroup keeps one member selected once any is chosen, an axis cannot be
        // cleared again from this dialog.
        hgroup.add(centerRB);
        hgroup.add(rightRB);
        vgroup.add(topRB);
        vgroup.add(middleRB);
        vgroup.add(bottomRB);
    }

    private void updateAlignment() {
        // Starts at 0, so an axis with no box checked adds no flag; for example, Left and Bottom
        // give H_LEFT | V_BOTTOM, and nothing checked sends 0.
        int mode = 0;

        if(leftRB.isSelected()) {
            mode |= StyleConstants.H_LEFT;
        }
        else if(centerRB.isSelected()) {
            mode |= StyleConstants.H_CENTER;
        }
        else if(rightRB.isSelected()) {
            mode |= StyleConstants.H_RIGHT;
        }

        if(topRB.isSelected()) {
            mode |= StyleConstants.V_TOP;
        }
        else if(middleRB.isSelected()) {
            mode |= StyleConstants.V_CENTER;
        }
        else if(bottomRB.isSelected()) {
            mode |= StyleConstants.V_BOTTOM;
        }

        view.align(mode);
    }

    ItemListener checkListener = new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
             // Selecting a box also deselects its group sibling, which fires two events; either
             // one sets the flag.
             changedSinceApply = true;
        }
    };
    ActionListener okListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // After an Apply with no later change, OK closes without aligning again.
            if(changedSinceApply) {
                updateAlignment();
            }

            AlignmentDialog.this.dispose();
        }
    };
    ActionListener applyListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Cleared before aligning, so a following OK does not repeat this alignment unless a
            // box changes.
            changedSinceApply = false;
            updateAlignment();
        }
    };
    ActionListener cancelListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // Any alignment already sent by Apply stays in place.
            AlignmentDialog.this.dispose();
        }
    };

    private Catalog catalog = Catalog.getCatalog();
    private JCheckBox leftRB;
    private JCheckBox centerRB;
    private JCheckBox rightRB;
    private JCheckBox topRB;
    private JCheckBox middleRB;
    private JCheckBox bottomRB;
    private ButtonGroup hgroup = new ButtonGroup();
    private ButtonGroup vgroup = new ButtonGroup();
    private JButton applyB = new JButton(catalog.getString("Apply"));
    private JButton okB = new JButton(catalog.getString("OK"));
    private JButton cancelB = new JButton(catalog.getString("Cancel"));
    private DesignView view;
    /**
     * Set by any box change and reset only by Apply.
     */
    private boolean changedSinceApply = false;
}
