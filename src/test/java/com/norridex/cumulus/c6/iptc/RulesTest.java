/*
 * Tests of the rules under the jobs: field length limits, when values count as shared, newline
 * joining of lists in each save mode, and quick-list import and grouping. They also cover
 * navigation bounds and what a second catalog changes, namely missing fields and records the user
 * may not modify. Each test runs on a fresh host from HostTestBase and uses its helpers to drive
 * the window and read back catalog values.
 */
package com.norridex.cumulus.c6.iptc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.c6.iptc.panels.DataManager;
import com.norridex.cumulus.ui.ExampleHost;
import com.norridex.cumulus.utils.JPack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The rules and error paths that the jobs rest on. */
public class RulesTest extends HostTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Thirty characters, so two copies make sixty.
     */
    private static final String THIRTY = "abcdefghijklmnopqrstuvwxyz0123";

    @Test
    public void textIsCutToTheFieldLengthWhileTypingAndAfterCombining() {
        IPTCWindow w = open(0);
        JTextComponent city = text(w, DataManager.FID_CITY);
        setText(city, THIRTY + THIRTY);
        // Sixty characters are typed into the city field, and only 32 are kept.
        assertEquals(32, city.getText().length());
        closeWindows();
        w = open(0, 1);
        setText(text(w, DataManager.FID_CITY), THIRTY);
        answer("Append");
        click(button(w, "Save"));
        // The limit also holds after combining: "Hamburg " takes 8 characters, so 24 of the typed
        // text fit into 32, and "Bremen " takes 7, leaving room for 25.
        assertEquals("Hamburg " + THIRTY.substring(0, 24), stored(0, DataManager.FID_CITY));
        assertEquals("Bremen " + THIRTY.substring(0, 25), stored(1, DataManager.FID_CITY));
    }

    @Test
    public void valuesAreSharedOnlyWhenEveryRecordHasTheSame() {
        Date day = new Date(1790000000000L);
        ExampleHost.put(record(0), new Object[] { DataManager.FID_DATE_SENT, day });
        // One millisecond later: records 0 and 1 hold different values, while records 0 and 2 hold
        // the same one.
        ExampleHost.put(record(1), new Object[] { DataManager.FID_DATE_SENT, new Date(day.getTime() + 1) });
        ExampleHost.put(record(2), new Object[] { DataManager.FID_DATE_SENT, day });
        IPTCWindow w = open(0, 1);
        assertNull(date(w, DataManager.FID_DATE_SENT).getValue());
        assertEquals("multiple values", hint(find(date(w, DataManager.FID_DATE_SENT), JTextField.class, f -> true)));
        closeWindows();
        w = open(0, 2);
        assertEquals(day, date(w, DataManager.FID_DATE_SENT).getValue());
        assertEquals("Hamburg", text(w, DataManager.FID_CITY).getText());
        closeWindows();
        // a missing value differs from a present one
        w = open(2, 3);
        assertEquals("multiple values", hint(text(w, DataManager.FID_CITY)));
        assertEquals("", text(w, DataManager.FID_HEADLINE).getText());
        assertEquals("", hint(text(w, DataManager.FID_HEADLINE)));
    }

    @Test
    public void listsAreJoinedAndSplitOnNewlinesInEachSaveMode() {
        IPTCWindow w = open(0, 2);
        JList keywords = list(w, DataManager.FID_KEYWORDS);
        addKeyword(keywords, "new");
        // Prepend puts the new line before each record's own lines.
        answer("Prepend");
        click(button(w, "Save"));
        assertEquals("new\nharbour\nmorning\nships", stored(0, DataManager.FID_KEYWORDS));
        assertEquals("new\nharbour\nlighthouse", stored(2, DataManager.FID_KEYWORDS));
        addKeyword(keywords, "last");
        // After reloading, the list shows only the hint, so only last is appended, and only to
        // record 2's text.
        answer("Append");
        click(button(w, "Save"));
        assertEquals("new\nharbour\nlighthouse\nlast", stored(2, DataManager.FID_KEYWORDS));
        addKeyword(keywords, "gone");
        // Cancel writes nothing but keeps the pending edit, so the next Save with Replace writes
        // gone to both records.
        answer("Cancel");
        click(button(w, "Save"));
        assertEquals("new\nharbour\nlighthouse\nlast", stored(2, DataManager.FID_KEYWORDS));
        answer("Replace");
        click(button(w, "Save"));
        assertEquals("gone", stored(0, DataManager.FID_KEYWORDS));
        assertEquals(Arrays.asList("gone"), elements(keywords));
        // Now both records hold the same value, so the list shows it and the hint is gone.
        assertEquals("", hint(keywords));
        closeWindows();
        // blank lines are dropped when a record's text is split
        ExampleHost.put(record(3), new Object[] { DataManager.FID_KEYWORDS, "a\n\nb\n" });
        assertEquals(Arrays.asList("a", "b"), elements(list(open(3), DataManager.FID_KEYWORDS)));
    }

    @Test
    public void aMultipleValueListThatIsEmptiedAndReplacedLosesItsHint() {
        IPTCWindow w = open(0, 1);
        JList keywords = list(w, DataManager.FID_KEYWORDS);
        addKeyword(keywords, "x");
        edt(() -> keywords.setSelectedValue("x", false));
        // Adding and then deleting leaves the list empty but edited, so Save still asks.
        click(button(keywords.getParent().getParent().getParent(), "Delete"));
        answer("Replace");
        click(button(w, "Save"));
        // Replacing with an empty list clears the field in both records.
        assertNull(stored(0, DataManager.FID_KEYWORDS));
        assertNull(stored(1, DataManager.FID_KEYWORDS));
        assertEquals("", hint(keywords));
    }

    private static void addKeyword(JList keywords, String keyword) {
        JTextField edit = find(keywords.getParent().getParent().getParent(), JTextField.class, f -> true);
        setText(edit, keyword);
        edt(edit::postActionEvent);
    }

    @Test
    public void importTakesOnlyListsOfStringsAndReportsAFileThatIsNoPack() throws Exception {
        JPack pack = JPack.newRecordPack();
        // Item 1 holds a serialized set and item 2 a serialized list. The assertions expect only
        // the list to be taken, with item 1 feeding the city quick list and item 2 the
        // province/state list.
        pack.putItemData(1, Pack.PACK_TYPE_BYTE, serialized(new HashSet(Arrays.asList("Evil"))));
        pack.putItemData(2, Pack.PACK_TYPE_BYTE, serialized(new ArrayList(Arrays.asList("Good"))));
        File lists = folder.newFile("lists.iptcql");
        Files.write(lists.toPath(), pack.getData());
        IPTCWindow w = open(3);
        choose(lists);
        click(button(w, "Import"));
        assertEquals(Arrays.asList("Edit list..."), texts(rightClick(text(w, DataManager.FID_CITY))));
        assertEquals(Arrays.asList("Good", "Edit list..."), texts(rightClick(text(w, DataManager.FID_PROVINCE_STATE))));
        File bad = folder.newFile("bad.iptcql");
        // A file that does not parse as a pack must give the error dialog, whose message is
        // checked below.
        Files.write(bad.toPath(), "no pack".getBytes("UTF-8"));
        choose(bad);
        List seen = answer("OK");
        click(button(w, "Import"));
        assertEquals("The quick lists could not be imported.", seen.get(0));
    }

    private static byte[] serialized(Object o) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // Plain Java serialization of the object.
        out.writeObject(o);
        out.close();
        return bytes.toByteArray();
    }

    @Test
    public void moreThanTenEntriesAreGroupedWithLabelsJustLongEnough() {
        IPTCWindow w = open(3);
        // Twelve entries are added to quick list 1, which is the city list.
        edt(() -> w.getQuicklistManager().add(1, new String[] { "Aachen", "Augsburg", "Berlin", "Bonn", "Bremen",
                "Dresden", "Essen", "Frankfurt", "Halle", "Hamburg", "Hamm", "Kiel" }));
        JTextComponent city = text(w, DataManager.FID_CITY);
        JPopupMenu popup = rightClick(city);
        // More than ten entries are grouped: the first ten run from Aachen to Hamburg and the
        // remaining two from Hamm to Kiel. Hamburg and Hamm share three letters, so both labels
        // need four.
        assertEquals(Arrays.asList("Aac...Hamb", "Hamm...Kiel", "Edit list..."), texts(popup));
        // item searches into the submenus, so Kiel is found inside its group.
        click(item(popup, "Kiel"));
        assertEquals("Kiel", city.getText());
    }

    @Test
    public void navigationClampsAtBothEnds() {
        IPTCWindow w = open(0);
        click(button(w, "Previous"));
        // Previous on the first record leaves the position there.
        assertTrue(w.getDataManager().isFirstRecord());
        assertEquals("IPTC: Harbour at dawn", w.getTitle());
        click(button(w, "Last"));
        // Moving past the last record keeps the position at the last one.
        edt(() -> w.getDataManager().incrementCollectionPosition());
        assertTrue(w.getDataManager().isLastRecord());
        assertEquals("IPTC: Empty record", w.getTitle());
    }

    /** A second catalog, without the city field, whose records the user may not modify. */
    private Catalog openForeignCatalog() {
        // The new catalog is not named in the $ModifyRecords grant made in startHost.
        Catalog foreign = new Catalog(session);
        ExampleHost.addFields(foreign, true);
        // Its one record is listed after the four demo records, so it is index 4.
        ExampleHost.put(foreign.newRecord(), new Object[] { GUID.UID_REC_RECORD_NAME, "Foreign" });
        edt(() -> application.openCatalog(collection, foreign));
        return foreign;
    }

    @Test
    public void withoutModifyRecordsOnOneSelectedRecordNothingCanBeSaved() {
        openForeignCatalog();
        IPTCWindow w = open(0, 4);
        // One selected record that may not be modified is enough to disable OK, Apply and Save,
        // even after an edit; Cancel stays enabled.
        assertFalse(button(w, "OK").isEnabled());
        assertFalse(button(w, "Apply").isEnabled());
        setText(text(w, DataManager.FID_HEADLINE), "new");
        assertFalse(button(w, "Save").isEnabled());
        assertTrue(button(w, "Cancel").isEnabled());
    }

    @Test
    public void aFieldTheCatalogLacksIsDisabledWithTheHint() {
        openForeignCatalog();
        IPTCWindow w = open(4);
        JTextComponent city = text(w, DataManager.FID_CITY);
        assertFalse(city.isEnabled());
        assertEquals("field missing", hint(city));
        // Moving to record 0 of the demo catalog, which has the city field, enables the field
        // again.
        click(button(w, "First"));
        assertTrue(text(w, DataManager.FID_CITY).isEnabled());
    }
}
