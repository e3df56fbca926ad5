/*
 * Builds a Swing dialog that edits the metadata of the records in a RecordCollection one record at
 * a time, through four tabbed panels that share one DataManager. A toolbar offers save,
 * first/previous/next/last navigation, quick-list import and export, and a popup of metadata
 * templates. Keyboard shortcuts for these are bound to the whole window. DataManager holds the
 * record state and fires change events, which decide whether the save action is enabled;
 * QuickListManager is built on that DataManager and saves quick lists on OK, apply and cancel
 * alike. Each navigation action first offers to save pending edits, then moves, then refreshes
 * which navigation buttons are enabled.
 */
package com.norridex.cumulus.c6.iptc;

import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.generic.PackConverter;
import com.norridex.common.utils.io.StreamCopier;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.c6.iptc.panels.Caption;
import com.norridex.cumulus.c6.iptc.panels.CategoriesAndKeywords;
import com.norridex.cumulus.c6.iptc.panels.DataManager;
import com.norridex.cumulus.c6.iptc.panels.DateAndStatus;
import com.norridex.cumulus.c6.iptc.panels.Miscelleanous;
import com.norridex.cumulus.c6.iptc.quicklists.QuickListManager;
import com.norridex.cumulus.common.metadatatemplates.MetadataTemplateManager;
import com.norridex.cumulus.ejp.EJPManager;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.ui.RecordCollection;
import com.norridex.cumulus.utils.JPack;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ComponentInputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

public class IPTCWindow extends AbstractDialog {
    static final Logger log = Logging.getLogger(IPTCWindow.class);
    /**
     * Package-visible so the nested action classes can read labels, tooltips and icons from the
     * same bundle while they are constructed.
     */
    BundleHelper bundleHelper;
    private JPanel bodyPanel;
    private JButton cancelButton;
    private JButton applyButton;
    private JButton okButton;
    /**
     * Kept for UseTemplateAction, which reads the session's user context from it to decide whether
     * the template customize entry is offered.
     */
    private RecordCollection recordCollection;
    DataManager dataManager;
    private QuickListManager quicklistManager;
    JTabbedPane tabbedPane;
    /**
     * The four navigation actions are held in fields so checkNavigationButtons can enable or
     * disable them after every move.
     */
    private AbstractAction prev;
    private AbstractAction next;
    private AbstractAction start;
    private AbstractAction end;
    /**
     * Kept as a field because the DataManager change listener installed in addButtons toggles its
     * enabled state.
     */
    private SaveAction save;

    public IPTCWindow(Frame parent, boolean modal, String title, RecordCollection recordCollection) {
        super(parent, modal);
        setTitle(title);
        bundleHelper = BundleHelper.getInstance(getClass().getClassLoader());
        this.recordCollection = recordCollection;
        // Order matters here: dataManager must exist before initComponents, because addButtons
        // registers a change listener on it, and QuickListManager is constructed from it.
        dataManager = new DataManager(this, recordCollection);
        quicklistManager = new QuickListManager(dataManager);
        initComponents();
        // The manager and the quick lists are initialized only after initComponents has built the
        // tab panels and the toolbar.
        dataManager.initializeComponents();
        quicklistManager.initialize();
        // Closing through the window frame is passed to the base class's dialogDone as the
        // "cmd.cancel" command.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                IPTCWindow.super.dialogDone("cmd.cancel");
            }
        });
        installDefaultClosingActions();
    }

    public QuickListManager getQuicklistManager() {
        return quicklistManager;
    }

    public DataManager getDataManager() {
        return dataManager;
    }

    private void initComponents() {
        Container contentPane = this.getContentPane();
        contentPane.setLayout(new BorderLayout());
        bodyPanel = new JPanel(new BorderLayout());
        // Each panel is constructed with this dialog; the order in which the tabs are added is
        // also the order the Ctrl+Alt arrow shortcuts cycle through.
        Caption caption = new Caption(this);
        CategoriesAndKeywords categoriesAndKeywords = new CategoriesAndKeywords(this);
        DateAndStatus dateAndStatus = new DateAndStatus(this);
        Miscelleanous miscelleanous = new Miscelleanous(this);
        tabbedPane = new JTabbedPane();
        tabbedPane.addTab(this.bundleHelper.getStringFromBundle("iptc.dialog.tabs.caption.label", false),
                caption);
        tabbedPane.addTab(
                this.bundleHelper.getStringFromBundle("iptc.dialog.tabs.categoriesankeywords.label", false),
                categoriesAndKeywords);
        tabbedPane.addTab(this.bundleHelper.getStringFromBundle("iptc.dialog.tabs.dateandstatus.label", false),
                dateAndStatus);
        tabbedPane.addTab(this.bundleHelper.getStringFromBundle("iptc.dialog.tabs.miscellaneous.label", false),
                miscelleanous);
        tabbedPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JToolBar toolBar = new JToolBar(this.bundleHelper.getStringFromBundle("iptc.dialog.toolbar.title.label",
                false));
        // On Windows only, rollover is switched on through reflection; any exception is swallowed,
        // so the toolbar keeps its default look if the call fails.
        if (OSTools.isWin()) {
            try {
                final Class clazz = toolBar.getClass();
                final Method m = clazz.getMethod("setRollover", boolean.class);
                m.invoke(toolBar, Boolean.TRUE);
            } catch (Exception e) {
            }
        }

        addButtons(toolBar);

        this.bodyPanel.add(tabbedPane, BorderLayout.CENTER);
        // The OK, cancel and apply buttons must exist before they are grouped along the bottom of
        // the body, under the tabs.
        createDialogButtons();
        JPanel buttons =
                ComponentHelper.createButtonGroup(new JButton[]{okButton, this.cancelButton, applyButton});
        buttons.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.bodyPanel.add(buttons, BorderLayout.SOUTH);

        // The toolbar sits at the top of the content pane and the body, with the tabs and buttons,
        // fills the rest.
        contentPane.add(toolBar, BorderLayout.NORTH);
        contentPane.add(bodyPanel, BorderLayout.CENTER);
    }

    /**
     * Creates every toolbar action, binds its shortcut and adds it to the toolbar in a fixed order
     * that the template popup depends on. Save starts disabled and is enabled only when
     * dataManager reports changes that it is able to save.
     */
    private void addButtons(final JToolBar toolBar) {
        save = new SaveAction(this);
        save.setEnabled(false);
        Action importQL = new ImportQuickListAction(this);
        Action exportQL = new ExportQuicklistAction(this);

        prev = new PreviousRecordAction(this);
        next = new NextRecordAction(this);
        start = new FirstRecordAction(this);
        end = new LastRecordAction(this);

        // A WHEN_IN_FOCUSED_WINDOW binding needs a ComponentInputMap whose component is the
        // toolbar itself, or setInputMap rejects it. The bindings then fire wherever focus is
        // inside the dialog.
        ComponentInputMap inputMap = new ComponentInputMap(toolBar);
        final ActionMap actionMap = new ActionMap();
        final String saveKey = "save";
        final String leftKey = "left";
        final String rightKey = "right";
        final String homeKey = "home";
        final String endKey = "end";
        final String rightTab = "rightTab";
        final String leftTab = "leftTab";
        // Shortcuts: Ctrl+S saves, Alt with Left, Right, Home or End moves between records, and
        // Ctrl+Alt with Left or Right cycles through the tabs.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK), saveKey);
        actionMap.put(saveKey, save);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_MASK), leftKey);
        actionMap.put(leftKey, prev);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_MASK), rightKey);
        actionMap.put(rightKey, next);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, KeyEvent.ALT_MASK), homeKey);
        actionMap.put(homeKey, start);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, KeyEvent.ALT_MASK), endKey);
        actionMap.put(endKey, end);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_MASK | KeyEvent.CTRL_MASK),
                rightTab);
        // Moves to the next tab and wraps around: with four tabs and index 3 selected, 4 is not
        // below 4, so index 0 is chosen. With no selection (-1), the first tab is chosen.
        actionMap.put(rightTab, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (tabbedPane != null) {
                    int pos = tabbedPane.getSelectedIndex();
                    int tabCount = tabbedPane.getTabCount();
                    if ((pos + 1) < tabCount) {
                        tabbedPane.setSelectedIndex(++pos);
                    } else if (tabCount > 0) {
                        tabbedPane.setSelectedIndex(0);

                    }
                }

            }
        });
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, KeyEvent.ALT_MASK | KeyEvent.CTRL_MASK),
                leftTab);
        // Moves to the previous tab and wraps: at index 0 the test -1 >= 0 fails, so the last tab
        // (tabCount - 1, which is 3 for four tabs) is selected. With no tabs at all, nothing
        // happens.
        actionMap.put(leftTab, new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (tabbedPane != null) {
                    int pos = tabbedPane.getSelectedIndex();
                    int tabCount = tabbedPane.getTabCount();
                    if ((pos - 1) >= 0) {
                        tabbedPane.setSelectedIndex(--pos);
                    } else if (tabCount > 0) {
                        tabbedPane.setSelectedIndex(tabCount - 1);
                    }
                }

            }
        });

        toolBar.setActionMap(actionMap);
        toolBar.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, inputMap);

        // The add order fixes the component indexes: save 0, separator 1, first 2, previous 3,
        // next 4, last 5, separator 6, import 7, export 8, separator 9, template 10.
        toolBar.add(save);
        toolBar.addSeparator();

        toolBar.add(start);
        toolBar.add(prev);
        toolBar.add(next);
        toolBar.add(end);
        toolBar.addSeparator();

        toolBar.add(importQL);
        toolBar.add(exportQL);
        toolBar.addSeparator();

        //use the final component array trick to get the needed component from the AbstractAction
        final Component comps[] = new Component[1];
        // The action is created before its button exists, so it receives a one-element array that
        // is filled in once the button has been added.
        final Action template = new UseTemplateAction(this, toolBar, comps);
        toolBar.add(template);
        // Index 10 is the template button, given the add order above. Adding or removing any
        // earlier toolbar item means this index must change, or the popup will be anchored to a
        // different component.
        comps[0] = toolBar.getComponentAtIndex(10);

        // Recomputed on every DataManager change: save stays disabled until there are unsaved
        // edits and the manager allows saving.
        dataManager.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                save.setEnabled(dataManager.isChanged() && dataManager.canSave());
            }
        });
    }

    /**
     * Start and previous are disabled on the first record, and next and end on the last. When the
     * manager reports both at once, all four buttons end up disabled.
     */
    private void checkNavigationButtons() {
        this.prev.setEnabled(!this.dataManager.isFirstRecord());
        this.start.setEnabled(!this.dataManager.isFirstRecord());
        this.next.setEnabled(!this.dataManager.isLastRecord());
        this.end.setEnabled(!this.dataManager.isLastRecord());
    }

    /**
     * Asks whether pending edits should be saved before navigation leaves the record. Only a Yes
     * answer saves; No, or closing the prompt, lets navigation continue without saving.
     */
    private void checkForChangesToSave() {
        if (this.dataManager.isChanged()) {
            if (JOptionPane.showConfirmDialog(this,
                    this.bundleHelper.getStringFromBundle("iptc.dialog.savechanges.message.label", false),
                    this.bundleHelper.getStringFromBundle("iptc.dialog.savechanges.title.label", false),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                this.dataManager.saveChanges();
            }
        }
    }

    /**
     * Saves record edits only when there are some, but always saves the quick lists, then returns
     * true.
     */
    protected boolean processOk() {
        if (this.dataManager.isChanged()) {
            this.dataManager.saveChanges();
        }
        this.quicklistManager.saveQuickLists();
        return true;
    }

    /**
     * Handles the apply button's "cmd.apply" command: it saves in the same way as OK but returns
     * false. Any other command string returns true and does nothing.
     */
    protected boolean processOther(final String cmd) {
        if (cmd.equals("cmd.apply")) {
            if (this.dataManager.isChanged()) {
                this.dataManager.saveChanges();
            }
            this.quicklistManager.saveQuickLists();
            return false;
        }
        return true;
    }

    /**
     * Cancel does not save record edits, yet the quick lists are still saved, so quick-list
     * changes survive a cancel.
     */
    protected boolean processCancel() {
        this.quicklistManager.saveQuickLists();
        return true;
    }

    private void createDialogButtons() {
        createOkButton();
        createCancelButton();
        createApplyButton();
    }

    protected void createOkButton() {
        // As the root pane's default button it is triggered by Enter.
        okButton = new JButton(EXECUTE_ENTER_ACTION);
        okButton.setText(this.bundleHelper.getStringFromBundle("iptc.dialog.ok.label", false));
        getRootPane().setDefaultButton(okButton);

    }

    protected void createCancelButton() {
        cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
        cancelButton.setText(this.bundleHelper.getStringFromBundle("iptc.dialog.cancel.label", false));
    }

    protected void createApplyButton() {
        // The "cmd.apply" action command set below must match the string tested in processOther;
        // the click event is forwarded to the base class's dialogDone.
        applyButton = new JButton();
        applyButton.setText(this.bundleHelper.getStringFromBundle("iptc.dialog.apply.label", false));
        applyButton.setActionCommand("cmd.apply");
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                IPTCWindow.super.dialogDone(event);
            }
        });
    }

    /**
     * Enables OK and apply only while dataManager reports that saving is possible; the toolbar
     * save action is controlled separately by the change listener.
     */
    public void checkActions() {
        boolean canSave = dataManager.canSave();
        okButton.setEnabled(canSave);
        applyButton.setEnabled(canSave);
    }

    /**
     * Shows a popup of metadata templates below its toolbar button; choosing one passes the
     * template to DataManager.fillWithTemplate.
     */
    static class UseTemplateAction extends AbstractAction {
        private final JToolBar toolBar;
        private final Component comps[];
        final IPTCWindow iptcWindow;

        public UseTemplateAction(final IPTCWindow iptcWindow, final JToolBar toolBar, final Component comps[]) {
            super(iptcWindow.bundleHelper.getStringFromBundle("iptc.dialog.fill.label", false),
                    iptcWindow.bundleHelper.getImageIconFromBundle("iptc.dialog.fill.image"));
            this.iptcWindow = iptcWindow;
            putValue(SHORT_DESCRIPTION,
                    iptcWindow.bundleHelper.getStringFromBundle("iptc.dialog.fill.label.tooltip"));
            this.toolBar = toolBar;
            this.comps = comps;
        }

        /**
         * The popup is rebuilt on every click, so template names come fresh from a new
         * MetadataTemplateManager each time and are sorted in natural string order.
         */
        public void actionPerformed(ActionEvent e) {
            int added = 0;
            final MetadataTemplateManager templateManager =
                    new MetadataTemplateManager(iptcWindow.getDataManager().getCumulusSession());
            Collection namesColl = templateManager.getTemplateNames();
            List names = new ArrayList(namesColl);
            Collections.sort(names);
            JPopupMenu jPopupMenu = new JPopupMenu();
            for (Iterator iterator = names.iterator(); iterator.hasNext();) {
                final String name = (String) iterator.next();
                JMenuItem menuItem = new JMenuItem(name);
                menuItem.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        MetadataTemplate template = templateManager.getTemplate(name);
                        // If getTemplate returns null for the chosen name, the click does nothing.
                        if (template != null) {
                            iptcWindow.getDataManager().fillWithTemplate(template);
                        }

                    }
                });
                jPopupMenu.add(menuItem);
                added++;
            }

            // Permissions are read from the record collection's session, while the templates come
            // from the DataManager's session.
            UserContext userContext = iptcWindow.recordCollection.getCumulusSession().getUserContext();
            // The customize entry appears only with either permission; the separator is added only
            // if at least one template item comes before it.
            if (userContext.hasServerPermission("$ManageUserMetadataTemplates")
                    || userContext.hasServerPermission("$ViewSharedMetadataTemplate")) {
                if (added > 0) {
                    jPopupMenu.addSeparator();
                }
                JMenuItem menuItem =
                        new JMenuItem(
                                iptcWindow.bundleHelper.getStringFromBundle("iptc.dialog.fill.customize.label"));
                menuItem.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        // Sends a record pack to the preferences EJP: an int 1 under the "Comd"
                        // key and a list pack holding "METADATA_TEMPLATES" under "Parm", converted
                        // to a string for EJPManager.call. Any Throwable is only logged; the user
                        // sees no message.
                        final int KEY_COMMAND = JPack.buildKey("Comd");
                        final int KEY_PARAM = JPack.buildKey("Parm");
                        final JPack message = JPack.newRecordPack();
                        message.putInt(KEY_COMMAND, 1);
                        final JPack jumpTo = JPack.newListPack();
                        jumpTo.putStringAt("METADATA_TEMPLATES");
                        message.putPackage(KEY_PARAM, jumpTo);

                        try {
                            EJPManager.getInstance().call(
                                    "com.norridex.cumulus.c6.prefs.ui.PreferencesEJP",
                                    PackConverter.toPack(message).toString());
                        } catch (final Throwable throwable) {
                            log.error(throwable.getMessage(), throwable);
                        }

                    }
                });
                jPopupMenu.add(menuItem);
                added++;
            }
            // Shown only when something was added: with no templates and neither permission, added
            // stays 0 and the click does nothing. The popup opens at the template button's left
            // edge, directly below it, using the component stored in comps.
            if (added > 0) {
                //Hack: to get the component's x / y, use our final Components array trick
                jPopupMenu.show(toolBar, comps[0].getX(), comps[0].getY() + comps[0].getHeight());

            }
        }
    }

    /**
     * The navigation actions share one sequence: offer to save pending edits, move the
     * DataManager's position, then refresh the navigation buttons. This one jumps to the last
     * record and is bound to Alt+End.
     */
    private static class LastRecordAction extends AbstractAction {
        private final IPTCWindow iptcWindow;

        public LastRecordAction(final IPTCWindow iptcWindow) {
            super(iptcWindow.bundleHelper.getStringFromBundle("iptc.dialog.end.label", false),
                    iptcWindow.bundleHelper.getImageIconFromBundle("iptc.dialog.end.image"));
            this.iptcWindow = iptcWindow;
            putValue(SHORT_DESCRIPTION,
                    iptcWindow.bundleHelper.getStringFromBundle("iptc.dialog.end.label.tooltip"));
        }

        public void actionPerformed(final ActionEvent e) {
            this.iptcWindow.checkForChangesToSave();
            this.iptcWindow.dataManager.goToLastCollectionPosition();
            this.iptcWindow.checkNavigationButtons();
        }
    }

    /**
     * Jumps to the first record with the same save-prompt, move and refresh sequence; it is bound
     * to Alt+Home and disabled on the first record.
     */
    private static class FirstRecordAction extends AbstractAction {
        private final IPTCWindow iptcWindow;

        public FirstRecordAction(final IPTCWindow iptcWindow) {
            super(iptcWindow.bundleHelper.getStringFromBundle("iptc.dialog.start.label", false),
                    iptcWindow.bundleHelper.getImageIconFromBundle("iptc.dialog.start.image"));
            this.iptcWindow = iptcWindow;
            putValue(SHORT_DESCRIPTION,
                    iptcWindow.bundleHelper.getStringFromBundle("iptc.dialog.start.label.tooltip"));
        }

        public void actionPerformed(final ActionEvent e) {
            this.iptcWindow.checkForChangesToSave();
            this.iptcWindow.dataManager.goToFirstCollectionPosition();
            this.iptcWindow.checkNavigationButtons();
        }
    }

    /**
     * Moves one record forward; it is disabled on the last record and bound to Alt+Right.
     */
    private static class NextRecordAction extends AbstractAction {
        private final IPTCWindow iptcWindow;

        public NextRecordAction(final IPTCWindow iptcWindow) {
            super(iptcWindow.bundleHelper.getStringFromBundle("iptc.dialog.next.label", false),
                    iptcWindow.bundleHelper.getImageIconFromBundle("iptc.dialog.next.image"));
            this.iptcWindow = iptcWindow;
            putValue(SHORT_DESCRIPTION,
                    iptcWindow.bundleHelper.getStringFromBundle("iptc.dialog.next.label.tooltip"));
        }

        public void actionPerformed(final ActionEvent e) {
            this.iptcWindow.checkForChangesToSave();
            this.iptcWindow.dataManager.incrementCollectionPosition();
            this.iptcWindow.checkNavigationButtons();
        }
    }

    /**
     * Moves one record back; it is disabled on the first record and bound to Alt+Left.
     */
    private static class PreviousRecordAction extends AbstractAction {
        private final IPTCWindow iptcWindow;

        public PreviousRecordAction(final IPTCWindow iptcWindow) {
            super(iptcWindow.bundleHelper.getStringFromBundle("iptc.dialog.prev.label", false),
                    iptcWindow.bundleHelper.getImageIconFromBundle("iptc.dialog.prev.image"));
            this.iptcWindow = iptcWindow;
            putValue(SHORT_DESCRIPTION,
                    iptcWindow.bundleHelper.getStringFromBundle("iptc.dialog.prev.label.tooltip"));
        }

        public void actionPerformed(final ActionEvent e) {
            this.iptcWindow.checkForChangesToSave();
            this.iptcWindow.dataManager.decrementCollectionPosition();
            this.iptcWindow.checkNavigationButtons();
        }
    }

    /**
     * Writes the bytes from QuickListManager.exportData to a file the user chooses, forcing the
     * exchange suffix taken from the bundle.
     */
    static class ExportQuicklistAction extends AbstractAction {
        final IPTCWindow iptcWindow;

        public ExportQuicklistAction(final IPTCWindow iptcWindow) {
            super(iptcWindow.bundleHelper.getStringFromBundle("iptc.dialog.export.label", false),
                    iptcWindow.bundleHelper.getImageIconFromBundle("iptc.dialog.export.image"));
            this.iptcWindow = iptcWindow;
            putValue(SHORT_DESCRIPTION,
                    iptcWindow.bundleHelper.getStringFromBundle("iptc.dialog.export.label.tooltip"));
        }

        public void actionPerformed(final ActionEvent e) {
            final String exportedQuicklistfileSuffix =
                    this.iptcWindow.bundleHelper.getStringFromBundle("iptc.dialog.exchange.fileend.label",
                            false);
            final JFileChooser fc = new JFileChooser();
            // Lists directories, so the user can browse, and files whose names end with the
            // suffix.
            fc.setFileFilter(new FileFilter() {
                public boolean accept(final File f) {
                    return f.isDirectory() || f.getName().endsWith(exportedQuicklistfileSuffix);
                }

                public String getDescription() {
                    return ExportQuicklistAction.this.iptcWindow.bundleHelper.getStringFromBundle(
                            "iptc.dialog.exchange.filetype.label", false);
                }
            });
            final int returnVal = fc.showSaveDialog(this.iptcWindow);
            // If the chooser is cancelled, nothing is written.
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                // The suffix is appended when it is missing: a chosen file named "keywords" is
                // saved as "keywords" followed by the suffix, in the same folder. An existing file
                // of that name is overwritten, because FileOutputStream truncates it.
                if (!file.getName().endsWith(exportedQuicklistfileSuffix)) {
                    file = new File(file.getAbsolutePath() + exportedQuicklistfileSuffix);
                }
                try {
                    final BufferedOutputStream bos =
                            new BufferedOutputStream(new FileOutputStream(file));
                    // The stream is closed in finally even if exportData or the write fails. An
                    // IOException is logged and shown as an error message with no parent window.
                    try {
                        bos.write(this.iptcWindow.quicklistManager.exportData());
                        bos.flush();
                    } finally {
                        bos.close();
                    }
                } catch (final IOException e1) {
                    log.error(e1.getMessage(), e1);
                    JOptionPane.showMessageDialog(null, this.iptcWindow.bundleHelper.getStringFromBundle(
                            "iptc.dialog.export.error.label", false));
                }
            }
        }
    }

    /**
     * Reads a file the user chooses fully into memory and passes its bytes to
     * QuickListManager.importData.
     */
    static class ImportQuickListAction extends AbstractAction {
        final IPTCWindow iptcWindow;

        public ImportQuickListAction(final IPTCWindow iptcWindow) {
            super(iptcWindow.bundleHelper.getStringFromBundle("iptc.dialog.import.label", false),
                    iptcWindow.bundleHelper.getImageIconFromBundle("iptc.dialog.import.image"));
            this.iptcWindow = iptcWindow;
            putValue(SHORT_DESCRIPTION,
                    iptcWindow.bundleHelper.getStringFromBundle("iptc.dialog.import.label.tooltip"));
        }

        public void actionPerformed(final ActionEvent e) {
            final String exportedQuicklistfileSuffix =
                    this.iptcWindow.bundleHelper.getStringFromBundle("iptc.dialog.exchange.fileend.label",
                            false);
            final JFileChooser fc = new JFileChooser();
            fc.setFileFilter(new FileFilter() {
                public boolean accept(final File f) {
                    return f.isDirectory() || f.getName().endsWith(exportedQuicklistfileSuffix);
                }

                public String getDescription() {
                    return ImportQuickListAction.this.iptcWindow.bundleHelper.getStringFromBundle(
                            "iptc.dialog.exchange.filetype.label", false);
                }
            });
            int returnVal = fc.showOpenDialog(this.iptcWindow);
            if (returnVal == JFileChooser.APPROVE_OPTION) {
                // Unlike export, no suffix is enforced here; the filter only limits which files
                // the chooser lists.
                File file = fc.getSelectedFile();
                try {
                    final BufferedInputStream bin =
                            new BufferedInputStream(new FileInputStream(file));
                    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    try {
                        // The whole file is copied into a byte array first, with the input stream
                        // closed in finally, so importData runs only after reading has succeeded.
                        StreamCopier.copy(bin, bos);
                    } finally {
                        bin.close();
                    }
                    bos.flush();
                    bos.close();
                    this.iptcWindow.quicklistManager.importData(bos.toByteArray());
                } catch (final IOException e1) {
                    log.error(e1.getMessage(), e1);
                    JOptionPane.showMessageDialog(null, this.iptcWindow.bundleHelper.getStringFromBundle(
                            "iptc.dialog.import.error.label", false));
                } catch (final CumulusException e1) {
                    log.error(e1.getMessage(), e1);
                    JOptionPane.showMessageDialog(null, this.iptcWindow.bundleHelper.getStringFromBundle(
                            "iptc.dialog.import.error.label", false));
                }
            }
        }
    }

    /**
     * Saves pending record edits without touching the quick lists and without closing the dialog;
     * the isChanged check makes a save with no edits do nothing.
     */
    private static class SaveAction extends AbstractAction {
        private final IPTCWindow iptcWindow;

        public SaveAction(final IPTCWindow iptcWindow) {
            super(iptcWindow.bundleHelper.getStringFromBundle("iptc.dialog.save.label", false),
                    iptcWindow.bundleHelper.getImageIconFromBundle("iptc.dialog.save.image"));
            this.iptcWindow = iptcWindow;
            putValue(SHORT_DESCRIPTION,
                    iptcWindow.bundleHelper.getStringFromBundle("iptc.dialog.save.label.tooltip"));
        }

        public void actionPerformed(final ActionEvent e) {
            if (this.iptcWindow.dataManager.isChanged()) {
                this.iptcWindow.dataManager.saveChanges();
            }
        }
    }
}
