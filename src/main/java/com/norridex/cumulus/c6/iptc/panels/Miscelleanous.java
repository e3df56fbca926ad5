/*
 * Builds a titled panel of four labelled text fields stacked in one column, filled in from top to
 * bottom. Each field gets a right-click quick-list popup, and is registered with the window's
 * DataManager under the same field id that its popup adapter receives. The constructor takes the
 * DataManager from the IPTCWindow. It then loads the resource bundle before building any
 * components, because every label and the border title are read from that bundle.
 */
package com.norridex.cumulus.c6.iptc.panels;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.LayoutHelper;
import com.norridex.common.utils.ui.swing.widgets.backgroundlabel.JTextFieldExtended;
import com.norridex.cumulus.c6.iptc.IPTCWindow;
import com.norridex.cumulus.c6.iptc.quicklists.QuickListManager;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class Miscelleanous extends JPanel {

    private static final Logger log = Logging.getLogger(Miscelleanous.class);
    private BundleHelper bundleHelper;
    private static List dateChangerTodayYesterTwoDaysAgo = null;
    private static List dateChangerTodayTwoWeeks = null;
    /**
     * Kept so that each field can ask it for the shared QuickListManager while the panel is being
     * built.
     */
    private IPTCWindow iptcWindow;
    private DataManager dataManager;


    /**
     * iptcWindow is dereferenced at once, so it must not be null, and its DataManager must already
     * exist for the register calls in createMiscPanel.
     */
    public Miscelleanous(IPTCWindow iptcWindow) {
        this.iptcWindow = iptcWindow;
        this.dataManager = iptcWindow.getDataManager();
        // Must run before initComponents, which reads bundleHelper for all label and border texts.
        initResources();
        initComponents();
    }

    /**
     * Wraps the misc panel in a one-cell GridBag container and puts it in BorderLayout.NORTH. That
     * gives it full width at its preferred height, and any extra vertical space stays empty below
     * it.
     */
    private void initComponents() {
        setLayout(new BorderLayout());
        JPanel objectDetails = new JPanel();
        GridBagLayout gblDetail = new GridBagLayout();
        GridBagConstraints gbcDetail = new GridBagConstraints();
        objectDetails.setLayout(gblDetail);

        int row = 0;
        LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, createMiscPanel(), gblDetail, gbcDetail, new Insets(0, 0, 0, 0),
                0, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0D, 1.0D);

        this.add(objectDetails, BorderLayout.NORTH);
    }


    /**
     * Labels and fields alternate in column 0, with row advanced after every component. The labels
     * land in rows 0, 2, 4 and 6, and their fields in rows 1, 3, 5 and 7, so each label sits
     * directly above its field.
     */
    private JPanel createMiscPanel() {
        JPanel panel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        panel.setLayout(gbl);

        int row = 0;
        // Labels use fill NONE, so they need no right inset; fields get a right inset of 5 below
        // so that a stretched field stops short of the border.
        Insets labelInsets = new Insets(2, 5, 0, 0);
        LayoutHelper.setGridBagConstraintsAndAdd(panel,
                new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.miscellaneous.originatingprogram.label", false)),
                gbl, gbc, labelInsets, 0, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0D, 1.0D);

        Insets fieldInsets = new Insets(2, 5, 0, 5);
        JTextFieldExtended originatingField = new JTextFieldExtended();
        // On right-click, the quick list key and field id given here are passed to
        // QuickListManager.getPopupMenu. Each field in this panel uses its own key, and it must
        // stay paired with that field's id.
        originatingField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), originatingField, QuickListManager.DATE_AND_STATUS_ORIGINATING_PROGRAM, DataManager.FID_ORIGINATING_PROGRAM));
        dataManager.register(originatingField, DataManager.FID_ORIGINATING_PROGRAM);
        LayoutHelper.setGridBagConstraintsAndAdd(panel, originatingField, gbl, gbc, fieldInsets, 0, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0D, 1.0D);
        LayoutHelper.setGridBagConstraintsAndAdd(panel,
                new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.miscellaneous.programversion.label", false)),
                gbl, gbc, labelInsets, 0, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0D, 1.0D);

        JTextFieldExtended programVersionField = new JTextFieldExtended();
        programVersionField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), programVersionField, QuickListManager.DATE_AND_STATUS_PROGRAM_VERSION, DataManager.FID_PROGRAM_VERSION));
        dataManager.register(programVersionField, DataManager.FID_PROGRAM_VERSION);
        LayoutHelper.setGridBagConstraintsAndAdd(panel, programVersionField, gbl, gbc, fieldInsets, 0, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0D, 1.0D);
        LayoutHelper.setGridBagConstraintsAndAdd(panel,
                new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.miscellaneous.fixtureid.label", false)),
                gbl, gbc, labelInsets, 0, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0D, 1.0D);

        JTextFieldExtended fixtureIdField = new JTextFieldExtended();
        fixtureIdField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), fixtureIdField, QuickListManager.DATE_AND_STATUS_FIXTURE_ID, DataManager.FID_FIXTURE_ID));
        dataManager.register(fixtureIdField, DataManager.FID_FIXTURE_ID);
        LayoutHelper.setGridBagConstraintsAndAdd(panel, fixtureIdField, gbl, gbc, fieldInsets, 0, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0D, 1.0D);
        LayoutHelper.setGridBagConstraintsAndAdd(panel,
                new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.miscellaneous.serviceid.label", false)),
                gbl, gbc, labelInsets, 0, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0D, 1.0D);

        // Only the last field adds a bottom inset of 5, padding the column away from the titled
        // border.
        Insets lastFieldInsets = new Insets(2, 5, 5, 5);
        JTextFieldExtended serviceIdField = new JTextFieldExtended();
        serviceIdField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), serviceIdField, QuickListManager.DATE_AND_STATUS_SERVICE_ID, DataManager.FID_SERVICE_ID));
        dataManager.register(serviceIdField, DataManager.FID_SERVICE_ID);
        LayoutHelper.setGridBagConstraintsAndAdd(panel, serviceIdField, gbl, gbc, lastFieldInsets, 0, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0D, 1.0D);

        panel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("iptc.dialog.miscellaneous.miscellaneous.label", false)));

        return panel;
    }


    private void initResources() {
        bundleHelper = BundleHelper.getInstance(getClass().getClassLoader());
    }
}
