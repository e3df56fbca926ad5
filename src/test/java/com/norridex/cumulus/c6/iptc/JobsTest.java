/*
 * End-to-end tests, one per user-facing job of the IPTC window, each run against a fresh host from
 * HostTestBase. A test opens the window for selected demo records and edits widgets found through
 * the DataManager's maps. It presses buttons or key bindings, then checks the window's state or
 * the catalog values read back with stored. Where a step shows a modal dialog or a file chooser,
 * answer or choose is called before the click, because the click does not return until the dialog
 * closes. Records 0 to 3 are the demo records, titled Harbour at dawn, Market square, the unnamed
 * lighthouse.jpg, and Empty record.
 */
package com.norridex.cumulus.c6.iptc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiCatalogCollection;
import com.norridex.cumulus.c6.iptc.panels.Caption;
import com.norridex.cumulus.c6.iptc.panels.DataManager;
import com.norridex.cumulus.c6.iptc.widgets.DateChooser;
import com.norridex.cumulus.ejp.EJPManager;
import com.norridex.cumulus.ui.ExampleHost;
import com.norridex.cumulus.ui.Menu;
import com.norridex.cumulus.ui.RecordCollection;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.StringWriter;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** One test for each job of the plug-in, run as the host runs it. */
public class JobsTest extends HostTestBase {

    /**
     * Holds exported quick-list files and is deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void loadingHooksBothItemsToTheSelection() {
        // With no indices the selection becomes empty, and both items must be disabled.
        select();
        assertFalse(menuItem.isEnabled());
        assertFalse(contextItem.isEnabled());
        select(0);
        assertTrue(menuItem.isEnabled());
        assertTrue(contextItem.isEnabled());
        // the last catalog closes and opens again: the context item is hooked again
        edt(() -> application.closeCatalog(collection, catalog));
        edt(() -> application.openCatalog(collection, catalog));
        select(1);
        assertEquals("IPTC: Market square", open(contextItem).getTitle());
    }

    @Test
    public void eitherItemOpensTheWindowOrAsksForARecord() {
        // No record has been selected here, yet the context item opens the window for record 0.
        assertEquals("IPTC: Harbour at dawn", open(contextItem).getTitle());
        RecordCollection empty = new RecordCollection(new MultiCatalogCollection(session), null, new Menu());
        // The empty catalog is opened in its own collection, leaving the menu item with no record
        // to open.
        edt(() -> application.openCatalog(empty, new Catalog(session)));
        // Armed before the click, because the click blocks until this dialog's OK is pressed.
        List seen = answer("OK");
        edt(menuItem::doClick);
        assertEquals("Please select a record first.", seen.get(0));
    }

    @Test
    public void oneRecordFillsTheTabs() {
        IPTCWindow w = open(0);
        assertEquals("IPTC: Harbour at dawn", w.getTitle());
        assertEquals("Ships leave the harbour", text(w, DataManager.FID_HEADLINE).getText());
        assertEquals(Arrays.asList("harbour", "morning", "ships"), elements(list(w, DataManager.FID_KEYWORDS)));
        assertEquals("3", combo(w, DataManager.FID_URGENCY).getSelectedItem().toString());
        assertEquals("morning", combo(w, DataManager.FID_OBJECT_CYCLE).getSelectedItem().toString());
        // GregorianCalendar counts months from zero.
        assertEquals(new GregorianCalendar(2026, 10, 2).getTime(),
                date(w, DataManager.FID_IPTC_DATE_CREATED).getValue());
        // The thumbnail component keeps its identity across records, so its preferred size shows
        // which image it holds: 200 by 150 for record 0, and 200 by 200 once a record without a
        // thumbnail is shown.
        Container thumbnail = (Container) registered(w, "genericComponents", GUID.UID_REC_THUMBNAIL);
        assertEquals(new Dimension(200, 150), thumbnail.getPreferredSize());
        // a record without a thumbnail clears the previous one
        click(button(w, "Last"));
        assertEquals(new Dimension(200, 200), thumbnail.getPreferredSize());
        // without a record name the asset name is shown
        closeWindows();
        assertEquals("IPTC: lighthouse.jpg", open(2).getTitle());
    }

    @Test
    public void severalRecordsShowWhatTheyShare() {
        IPTCWindow w = open(0, 1, 2);
        assertEquals("IPTC: 3 records", w.getTitle());
        assertEquals("Germany", text(w, DataManager.FID_COUNTRY).getText());
        JTextComponent city = text(w, DataManager.FID_CITY);
        // City differs between the three records, so the field stays empty and shows the hint
        // instead.
        assertEquals("", city.getText());
        assertEquals("multiple values", hint(city));
        assertEquals("multiple values", hint(list(w, DataManager.FID_KEYWORDS)));
        // The urgency values differ, so the combo box selects nothing.
        assertNull(combo(w, DataManager.FID_URGENCY).getSelectedItem());
        closeWindows();
        // none has a thumbnail: no error
        ExampleHost.put(catalog.newRecord(), new Object[] { GUID.UID_REC_RECORD_NAME, "Also empty" });
        StringWriter log = new StringWriter();
        Logger.getLogger(Caption.class).addAppender(new WriterAppender(new SimpleLayout(), log));
        open(3, 4);
        // Nothing may be logged by the Caption logger while these two are opened.
        assertEquals("", log.toString());
    }

    @Test
    public void editsAreSavedByApplySaveAndOkAndDroppedByCancel() {
        IPTCWindow w = open(0);
        JButton save = button(w, "Save");
        // Save stays disabled until some field has been edited.
        assertFalse(save.isEnabled());
        setText(text(w, DataManager.FID_CITY), "Lübeck");
        assertTrue(save.isEnabled());
        click(button(w, "Apply"));
        assertEquals("Lübeck", stored(0, DataManager.FID_CITY));
        assertTrue(w.isShowing());
        setText(text(w, DataManager.FID_HEADLINE), "");
        // Ctrl+S reaches Save through the toolbar's key binding. An emptied headline is stored as
        // no value, so stored returns null.
        press(w, KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
        assertNull(stored(0, DataManager.FID_HEADLINE));
        setText(text(w, DataManager.FID_COUNTRY), "Denmark");
        click(button(w, "Cancel"));
        assertFalse(w.isShowing());
        // Cancel closes the window without writing the pending Denmark edit.
        assertEquals("Germany", stored(0, DataManager.FID_COUNTRY));
        w = open(0);
        setText(text(w, DataManager.FID_COUNTRY), "Denmark");
        click(button(w, "OK"));
        assertFalse(w.isShowing());
        assertEquals("Denmark", stored(0, DataManager.FID_COUNTRY));
        // The city saved earlier by Apply survives the later OK.
        assertEquals("Lübeck", stored(0, DataManager.FID_CITY));
    }

    @Test
    public void severalRecordsAreSavedAfterAskingHowToCombine() {
        IPTCWindow w = open(0, 1);
        // City differs between records 0 and 1, so the combine question is asked.
        setText(text(w, DataManager.FID_CITY), "Kiel");
        // a shared value is shown whole, so its edit replaces it
        setText(text(w, DataManager.FID_COUNTRY), "Germany (North)");
        // Append adds the typed text after each record's own value, joined by a space: Hamburg
        // becomes Hamburg Kiel, and Bremen becomes Bremen Kiel.
        List seen = answer("Append");
        click(button(w, "Save"));
        assertTrue(seen.get(0).toString().startsWith("The records hold different values."));
        assertEquals("Hamburg Kiel", stored(0, DataManager.FID_CITY));
        assertEquals("Bremen Kiel", stored(1, DataManager.FID_CITY));
        assertEquals("Germany (North)", stored(1, DataManager.FID_COUNTRY));
        // reloaded: the values still differ
        assertEquals("multiple values", hint(text(w, DataManager.FID_CITY)));
    }

    @Test
    public void navigationAsksToSaveAndStopsAtTheEnds() {
        IPTCWindow w = open(0);
        // Alt+Right moves to the next record through the toolbar binding.
        press(w, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK));
        assertEquals("IPTC: Market square", w.getTitle());
        setText(text(w, DataManager.FID_CITY), "Kiel");
        // Leaving the record with an unsaved edit asks first; Yes saves record 1 before Last moves
        // on to record 3.
        answer("Yes");
        click(button(w, "Last"));
        assertEquals("Kiel", stored(1, DataManager.FID_CITY));
        assertEquals("IPTC: Empty record", w.getTitle());
        // At the last record, Next and Last are disabled; at the first, Previous is disabled.
        assertFalse(button(w, "Next").isEnabled());
        assertFalse(button(w, "Last").isEnabled());
        click(button(w, "First"));
        assertEquals("IPTC: Harbour at dawn", w.getTitle());
        assertFalse(button(w, "Previous").isEnabled());
        assertTrue(button(w, "Next").isEnabled());
    }

    @Test
    public void tabsSwitchByKeyboardAndWrap() {
        IPTCWindow w = open(0);
        JTabbedPane tabs = find(w.getContentPane(), JTabbedPane.class, t -> true);
        // From the first tab, Ctrl+Alt+Left wraps to index 3, and Ctrl+Alt+Right from there wraps
        // back to 0.
        press(w, KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK));
        assertEquals(3, tabs.getSelectedIndex());
        press(w, KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK));
        assertEquals(0, tabs.getSelectedIndex());
    }

    @Test
    public void keywordListsAreEditedAndSavedAsLines() {
        IPTCWindow w = open(3);
        JList keywords = list(w, DataManager.FID_KEYWORDS);
        // List, viewport, scroll pane: three parents up is the panel holding the edit field and
        // its buttons.
        Container panel = keywords.getParent().getParent().getParent();
        JTextField edit = find(panel, JTextField.class, f -> true);
        setText(edit, "beach");
        // Enter in the edit field adds its text, just as Add does.
        edt(edit::postActionEvent);
        setText(edit, "sand");
        click(button(panel, "Add"));
        setText(edit, "dune");
        click(button(panel, "Add"));
        edt(() -> keywords.setSelectedValue("beach", false));
        setText(edit, "sea");
        // Replace swaps the selected beach for sea, and Delete then removes dune, leaving sea and
        // sand.
        click(button(panel, "Replace"));
        edt(() -> keywords.setSelectedValue("dune", false));
        click(button(panel, "Delete"));
        click(button(w, "OK"));
        // Entries are joined with newlines, and the expected text is in alphabetical order, not in
        // the order they were typed.
        assertEquals("sand\nsea", stored(3, DataManager.FID_KEYWORDS));
        // a selection does not pass on to the next record's entries
        JList shown = list(w = open(0), DataManager.FID_KEYWORDS);
        edt(() -> shown.setSelectedIndex(1));
        click(button(w, "Next"));
        assertTrue(shown.isSelectionEmpty());
    }

    @Test
    public void datesAreTypedOrPicked() throws Exception {
        IPTCWindow w = open(0);
        DateChooser created = date(w, DataManager.FID_IPTC_DATE_CREATED);
        JTextField typed = find(created, JTextField.class, f -> true);
        setText(typed, "no date");
        // Text that is not a date is replaced on focus loss by the previous value, formatted.
        leave(created);
        assertEquals(DateFormat.getDateInstance().format(new GregorianCalendar(2026, 10, 2).getTime()), typed.getText());
        setText(typed, "");
        // An empty field clears the value to null.
        leave(created);
        assertNull(created.getValue());
        DateChooser reference = date(w, DataManager.FID_REFERENCE_DATE);
        Date christmas = new GregorianCalendar(2026, 11, 24).getTime();
        setText(find(reference, JTextField.class, f -> true), DateFormat.getDateInstance().format(christmas));
        leave(reference);
        DateChooser release = date(w, DataManager.FID_RELEASE_DATE);
        JPopupMenu picks = rightClick(find(release, JTextField.class, f -> true));
        // The release date's right-click menu offers six relative dates, in this order.
        assertEquals(Arrays.asList("Today", "Tomorrow", "In two days", "In three days", "In one week", "In two weeks"),
                texts(picks));
        click(item(picks, "In one week"));
        JTextComponent time = text(w, DataManager.FID_IPTC_TIME_CREATED);
        click(item(rightClick(time), "Now"));
        // The time field gets the current time as text that the default time format can parse; it
        // is stored as that same text.
        assertNotNull(DateFormat.getTimeInstance().parse(time.getText()));
        click(button(w, "OK"));
        assertNull(stored(0, DataManager.FID_IPTC_DATE_CREATED));
        assertEquals(christmas, stored(0, DataManager.FID_REFERENCE_DATE));
        // One week from now is compared by formatted date only, so the time of day does not
        // matter.
        Calendar week = new GregorianCalendar();
        week.add(Calendar.DATE, 7);
        assertEquals(DateFormat.getDateInstance().format(week.getTime()),
                DateFormat.getDateInstance().format((Date) stored(0, DataManager.FID_RELEASE_DATE)));
        assertEquals(time.getText(), stored(0, DataManager.FID_IPTC_TIME_CREATED));
    }

    @Test
    public void comboBoxesListTheEnumAndSaveItsId() {
        IPTCWindow w = open(1);
        JComboBox urgency = combo(w, DataManager.FID_URGENCY);
        // Urgency offers eight entries; as the expected values show, index 6 stores id 7 and cycle
        // index 2 stores id 3.
        assertEquals(8, urgency.getItemCount());
        edt(() -> urgency.setSelectedIndex(6));
        JComboBox cycle = combo(w, DataManager.FID_OBJECT_CYCLE);
        edt(() -> cycle.setSelectedIndex(2));
        click(button(w, "OK"));
        assertEquals(new Integer(7), stored(1, DataManager.FID_URGENCY));
        assertEquals(new Integer(3), stored(1, DataManager.FID_OBJECT_CYCLE));
    }

    @Test
    public void quickListsAreFilledPickedEditedAndKept() {
        IPTCWindow w = open(0);
        JTextComponent city = text(w, DataManager.FID_CITY);
        // Adds the field's current value, Hamburg, to the city quick list.
        click(item(rightClick(city), "Add to quick list"));
        setText(city, "");
        click(item(rightClick(city), "Hamburg"));
        assertEquals("Hamburg", city.getText());
        // Answers the Edit list dialog by typing Altona, pressing the dialog's Add, and then OK.
        answer("OK", d -> {
            find(d, JTextField.class, f -> true).setText("Altona");
            button(d, "Add").doClick();
        });
        click(item(rightClick(city), "Edit list..."));
        JList keywords = list(w, DataManager.FID_KEYWORDS);
        // Adds keywords 0 and 2 of record 0, harbour and ships, to the keyword quick list.
        edt(() -> keywords.setSelectedIndices(new int[] { 0, 2 }));
        click(button(keywords.getParent().getParent().getParent(), "Add to quick list"));
        click(button(w, "OK"));
        w = open(3);
        // The lists outlive the window: Altona and Hamburg are sorted, then comes the edit entry.
        // In the keyword popup, picking ships fills record 3's empty list.
        assertEquals(Arrays.asList("Altona", "Hamburg", "Edit list..."), texts(rightClick(text(w, DataManager.FID_CITY))));
        JList empty = list(w, DataManager.FID_KEYWORDS);
        click(item(rightClick(empty), "ships"));
        assertEquals(Arrays.asList("ships"), elements(empty));
    }

    @Test
    public void quickListsAreExportedAndImported() throws Exception {
        IPTCWindow w = open(0);
        click(item(rightClick(text(w, DataManager.FID_CITY)), "Add to quick list"));
        // The chosen name has no extension; the export writes lists.iptcql.
        choose(new File(folder.getRoot(), "lists"));
        click(button(w, "Export"));
        File exported = new File(folder.getRoot(), "lists.iptcql");
        assertTrue(exported.isFile());
        closeWindows();
        // A new host is built within the same test, so Hamburg in the city popup is expected to
        // come from the imported file.
        startHost();
        w = open(1);
        choose(exported);
        click(button(w, "Import"));
        assertNotNull(item(rightClick(text(w, DataManager.FID_CITY)), "Hamburg"));
    }

    @Test
    public void templatesFillTheFieldsAndCanBeCustomized() {
        IPTCWindow w = open(0);
        click(button(w, "Template"));
        JPopupMenu templates = shownPopup();
        // Template shows a popup with the demo templates and then the customize entry.
        assertEquals(Arrays.asList("Germany", "Press agency", "Customize templates..."), texts(templates));
        click(item(templates, "Press agency"));
        click(button(w, "Template"));
        // Templates applied one after the other combine: the headline keeps its text with the
        // agency suffix, and Source ends up empty.
        click(item(shownPopup(), "Germany"));
        assertEquals("Ships leave the harbour (agency)", text(w, DataManager.FID_HEADLINE).getText());
        assertEquals("", text(w, DataManager.FID_SOURCE).getText());
        click(button(w, "Apply"));
        assertEquals("Demo Press Agency", stored(0, DataManager.FID_CREDITS));
        assertEquals("agency\npress", stored(0, DataManager.FID_KEYWORDS));
        assertEquals(new Integer(2), stored(0, DataManager.FID_URGENCY));
        assertEquals("DEU", stored(0, DataManager.FID_COUNTRY_CODE));
        assertEquals(new GregorianCalendar(2026, 11, 1).getTime(), stored(0, DataManager.FID_DATE_SENT));
        StringWriter log = new StringWriter();
        Logger.getLogger(EJPManager.class).addAppender(new WriterAppender(new SimpleLayout(), log));
        click(button(w, "Template"));
        click(item(shownPopup(), "Customize templates..."));
        // Customize is expected to send a command to the preferences plug-in, which EJPManager
        // logs.
        assertTrue(log.toString().contains("com.norridex.cumulus.c6.prefs.ui.PreferencesEJP: {Comd: 1, Parm: [\"METADATA_TEMPLATES\"]}"));
    }
}
