/*
 * Connects Swing editors to Cumulus record fields by field ID, loads either one record or a whole
 * selection into them, tracks which editors the user touched, and writes only those back. The
 * register methods fill three component-to-field maps and hook up document or change listeners
 * that call hasChanged. initializeComponents, the navigation methods and saveChanges all reload
 * through the two resetInternal methods, which raise inReset so that their own setText and
 * setValue calls are not counted as edits. Loading several records compares each field across them
 * and flags fields whose values differ in multipleValues; when such a field was edited,
 * saveChanges asks whether edits replace, append or prepend before it saves every selected record.
 * ChangeListeners added here hear each load, edit and completed save, and iptcWindow gets a new
 * title and a checkActions call after each load.
 */
package com.norridex.cumulus.c6.iptc.panels;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.obj.Str;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.widgets.backgroundlabel.BackgroundLabel;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Field;
import com.norridex.cumulus.Fields;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Record;
import com.norridex.cumulus.c6.iptc.IPTCWindow;
import com.norridex.cumulus.c6.iptc.widgets.DateChooser;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.prefs.MetadataTemplateEntry;
import com.norridex.cumulus.prefs.MetadataTemplateEntryList;
import com.norridex.cumulus.ui.RecordCollection;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.EventListenerList;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

import org.apache.log4j.Logger;

public class DataManager {

    /**
     * Identifiers of the record fields this editor binds to; each is passed to getFieldByID on a
     * record's Fields, and each serves as the key in the component maps and in MAX_FIELD_LENGTH.
     */
    public static final GUID FID_OBJECT_NAME = new GUID(-1354027459L, 24426, 4562, 143, 32, 0, 0, 192, 225, 102, 220);
    public static final GUID FID_HEADLINE = new GUID(-1354027466L, 24426, 4562, 143, 32, 0, 0, 192, 225, 102, 220);
    public static final GUID FID_BYLINE = new GUID(-1354027463L, 24426, 4562, 143, 32, 0, 0, 192, 225, 102, 220);
    public static final GUID FID_CAPTION = new GUID(-1354027468L, 24426, 4562, 143, 32, 0, 0, 192, 225, 102, 220);
    public static final GUID FID_SPECIAL_INSTRUCTIONS = new GUID(-1354027465L, 24426, 4562, 143, 32, 0, 0, 192, 225,
            102, 220);
    public static final GUID FID_CREDITS = new GUID(-1354027461L, 24426, 4562, 143, 32, 0, 0, 192, 225, 102, 220);
    public static final GUID FID_SOURCE = new GUID(-1354027460L, 24426, 4562, 143, 32, 0, 0, 192, 225, 102, 220);
    public static final GUID FID_COPYRIGHT = new GUID(-1354027476L, 24426, 4562, 143, 32, 0, 0, 192, 225, 102, 220);
    public static final GUID FID_BYLINE_TITLE = new GUID(-1354027462L, 24426, 4562, 143, 32, 0, 0, 192, 225, 102, 220);
    public static final GUID FID_CAPTION_WRITER = new GUID(-1354027467L, 24426, 4562, 143, 32, 0, 0, 192, 225, 102, 220);
    public static final GUID FID_IPTC_CATEGORY = new GUID(617500736L, 58868, 4563, 144, 14, 0, 128, 173, 128, 197, 86);
    public static final GUID FID_KEYWORDS = new GUID(-1702709407L, 54688, 4564, 180, 228, 0, 80, 186, 235, 166, 199);
    public static final GUID FID_SUPPLEMENTAL_CATEGORIES = new GUID(1554883797L, 37087, 4562, 142, 34, 0, 128, 72, 253,
            173, 165);
    public static final GUID FID_IPTC_DATE_CREATED = new GUID(577649409L, 11671, 4565, 181, 51, 0, 80, 186, 235, 166,
            199);
    public static final GUID FID_IPTC_TIME_CREATED = new GUID(577649410L, 11671, 4565, 181, 51, 0, 80, 186, 235, 166,
            199);
    public static final GUID FID_RELEASE_DATE = new GUID(-680331674L, 37442, 4565, 181, 140, 0, 80, 186, 235, 166, 199);
    public static final GUID FID_RELEASE_TIME = new GUID(-680331673L, 37442, 4565, 181, 140, 0, 80, 186, 235, 166, 199);
    public static final GUID FID_DATE_SENT = new GUID(-1354027454L, 24426, 4562, 143, 32, 0, 0, 192, 225, 102, 220);
    public static final GUID FID_TIME_SENT = new GUID(-1262793519L, 37083, 4562, 142, 34, 0, 128, 72, 253, 173, 165);
    public static final GUID FID_CITY = new GUID(-1354027458L, 24426, 4562, 143, 32, 0, 0, 192, 225, 102, 220);
    public static final GUID FID_PROVINCE_STATE = new GUID(-1354027457L, 24426, 4562, 143, 32, 0, 0, 192, 225, 102, 220);
    public static final GUID FID_COUNTRY_CODE = new GUID(-680331677L, 37442, 4565, 181, 140, 0, 80, 186, 235, 166, 199);
    public static final GUID FID_COUNTRY = new GUID(-1354027456L, 24426, 4562, 143, 32, 0, 0, 192, 225, 102, 220);
    public static final GUID FID_ORIGINAL_TRANSMISSION_REFERENCE = new GUID(-1354027455L, 24426, 4562, 143, 32, 0, 0,
            192, 225, 102, 220);
    /**
     * Field identifiers of the same kind, built from the GUID string form instead of numeric
     * parts.
     */
    public static final GUID FID_EDIT_STATUS = new GUID("{d772f665-9242-11d5-b58c-0050baeba6c7}");
    public static final GUID FID_URGENCY = new GUID("{af4b2e38-5f6a-11d2-8f20-0000c0e166dc}");
    public static final GUID FID_OBJECT_CYCLE = new GUID("{d772f664-9242-11d5-b58c-0050baeba6c7}");
    public static final GUID FID_REFERENCE_SERVICE = new GUID("{1658d871-92e1-11d5-b58d-0050baeba6c7}");
    public static final GUID FID_REFERENCE_DATE = new GUID("{1658d872-92e1-11d5-b58d-0050baeba6c7}");
    public static final GUID FID_REFERENCE_NUMBER = new GUID("{1658d873-92e1-11d5-b58d-0050baeba6c7}");
    public static final GUID FID_ORIGINATING_PROGRAM = new GUID("{d772f661-9242-11d5-b58c-0050baeba6c7}");
    public static final GUID FID_PROGRAM_VERSION = new GUID("{d8b73021-9891-11d5-b593-0050baeba6c7}");
    public static final GUID FID_FIXTURE_ID = new GUID("{d772f662-9242-11d5-b58c-0050baeba6c7}");
    public static final GUID FID_SERVICE_ID = new GUID("{5cada4d3-90df-11d2-8e22-008048fdada5}");
    /**
     * Character limit per field ID, read in two places: register installs a
     * FixedLengthPlainDocument of that size, and saveRecord truncates the combined text to it.
     * Fields with no entry here, such as the date, time, urgency, object cycle and reference date
     * IDs, get neither limit.
     */
    public static final Map MAX_FIELD_LENGTH = new HashMap();

    static {
        MAX_FIELD_LENGTH.put(DataManager.FID_OBJECT_NAME, new Integer(64));
        MAX_FIELD_LENGTH.put(DataManager.FID_HEADLINE, new Integer(256));
        MAX_FIELD_LENGTH.put(DataManager.FID_BYLINE, new Integer(32));
        MAX_FIELD_LENGTH.put(DataManager.FID_CAPTION, new Integer(2000));
        MAX_FIELD_LENGTH.put(DataManager.FID_SPECIAL_INSTRUCTIONS, new Integer(256));
        MAX_FIELD_LENGTH.put(DataManager.FID_CREDITS, new Integer(32));
        MAX_FIELD_LENGTH.put(DataManager.FID_SOURCE, new Integer(32));
        MAX_FIELD_LENGTH.put(DataManager.FID_COPYRIGHT, new Integer(128));
        MAX_FIELD_LENGTH.put(DataManager.FID_BYLINE_TITLE, new Integer(32));
        MAX_FIELD_LENGTH.put(DataManager.FID_CAPTION_WRITER, new Integer(32));
        MAX_FIELD_LENGTH.put(DataManager.FID_IPTC_CATEGORY, new Integer(3));
        MAX_FIELD_LENGTH.put(DataManager.FID_KEYWORDS, new Integer(64));
        MAX_FIELD_LENGTH.put(DataManager.FID_SUPPLEMENTAL_CATEGORIES, new Integer(32));
        MAX_FIELD_LENGTH.put(DataManager.FID_CITY, new Integer(32));
        MAX_FIELD_LENGTH.put(DataManager.FID_PROVINCE_STATE, new Integer(32));
        MAX_FIELD_LENGTH.put(DataManager.FID_COUNTRY_CODE, new Integer(3));
        MAX_FIELD_LENGTH.put(DataManager.FID_COUNTRY, new Integer(64));
        MAX_FIELD_LENGTH.put(DataManager.FID_ORIGINAL_TRANSMISSION_REFERENCE, new Integer(32));
        MAX_FIELD_LENGTH.put(DataManager.FID_EDIT_STATUS, new Integer(64));
        MAX_FIELD_LENGTH.put(DataManager.FID_REFERENCE_SERVICE, new Integer(10));
        MAX_FIELD_LENGTH.put(DataManager.FID_REFERENCE_NUMBER, new Integer(8));
        MAX_FIELD_LENGTH.put(DataManager.FID_ORIGINATING_PROGRAM, new Integer(32));
        MAX_FIELD_LENGTH.put(DataManager.FID_PROGRAM_VERSION, new Integer(10));
        MAX_FIELD_LENGTH.put(DataManager.FID_FIXTURE_ID, new Integer(32));
        MAX_FIELD_LENGTH.put(DataManager.FID_SERVICE_ID, new Integer(10));
    }

    /**
     * Save modes chosen in the multi-record dialog. Although they are distinct bits, saveRecord
     * and GenericComponent.saveContent receive exactly one of them and saveRecord compares by
     * equality; CANCEL makes saveChanges return before anything is written.
     */
    public static final int REPLACE_MODE_CANCEL = 0;
    public static final int REPLACE_MODE_REPLACE = 1 << 0;
    public static final int REPLACE_MODE_PREPEND = 1 << 1;
    public static final int REPLACE_MODE_APPEND = 1 << 2;

    /**
     * Bindings from component to field ID, one map per component kind; a component registered
     * twice keeps only the last field ID.
     */
    private Map textComponents = new HashMap();
    private Map genericComponents = new HashMap();
    private Map dateChoosers = new HashMap();
    /**
     * Field IDs whose values differ across the selected records; filled while loading a
     * multi-record selection or by registerMultipleValueField, and consulted by saveChanges and
     * saveRecord to decide whether the save mode applies.
     */
    private Set multipleValues = new HashSet();
    /**
     * True once any bound component was edited after the last load or save; reported by isChanged.
     */
    private boolean changed = false;
    /**
     * Record loaded in single-record mode; null means the selection is edited as a group. Only
     * resetInternal(Record) sets it, so once a single record has been shown, initializeComponents
     * and saveChanges keep working on a single record.
     */
    private Record record = null;

    /**
     * Listeners notified by fireStateChanged after loads, saves and edits; changeEvent is created
     * on first use and reused for every notification.
     */
    protected EventListenerList listenerList = new EventListenerList();
    protected transient ChangeEvent changeEvent;
    /**
     * Set while components are filled programmatically so the listeners' calls to hasChanged are
     * ignored; without it every load would mark all fields as edited.
     */
    private boolean inReset = false;

    private IPTCWindow iptcWindow;
    private RecordCollection recordCollection;
    /**
     * Position of the shown record within recordCollection; -1 until the first navigation or
     * single-selection load, so isFirstRecord and isLastRecord are both false then, unless the
     * collection is empty.
     */
    private int indexInCollection = -1;
    private BundleHelper bundleHelper;
    /**
     * Records selected when the manager was built; taken once here and used for multi-record
     * loading, permission checks and saving.
     */
    private RecordCollection selectedRecordCollection;
    /**
     * Components edited since the last load; saveRecord writes only fields whose component is in
     * this set.
     */
    private Set changedComponents = new HashSet();

    private static final Logger log = Logging.getLogger(DataManager.class);

    public DataManager(IPTCWindow iptcWindow, RecordCollection recordCollection) {
        this.iptcWindow = iptcWindow;
        this.recordCollection = recordCollection;
        this.selectedRecordCollection = recordCollection.getSelectedRecords();
        bundleHelper = BundleHelper.getInstance(getClass().getClassLoader());
    }

    public void register(GenericComponent component, GUID fieldID) {
        genericComponents.put(component, fieldID);
    }

    /**
     * Binds a text component, installing a length-limited document when the field has a limit. The
     * document is replaced before the listener is added, because a listener added to the old
     * document would never see edits made in the new one.
     */
    public void register(JTextComponent component, GUID fieldID) {
        textComponents.put(component, fieldID);
        Integer maxLength = (Integer) MAX_FIELD_LENGTH.get(fieldID);
        if (maxLength != null) {
            component.setDocument(new FixedLengthPlainDocument(maxLength.intValue()));
        }
        component.getDocument().addDocumentListener(new MyDocumentListener(component));
        // avoid too wide text fields
        try {
            if (component instanceof JTextField) {
                component.setPreferredSize(component.getMinimumSize());
            }
        } catch (Exception e) {
            // sizing is best effort
        }
    }

    /**
     * Binds a date chooser; its change events mark it as edited through hasChanged.
     */
    public void register(DateChooser component, GUID fieldID) {
        dateChoosers.put(component, fieldID);
        component.addChangeListener(new MyChangeListener(component));
    }

    /**
     * Loads the first record of the whole collection unless it is already shown; from the initial
     * -1 position this always loads record 0.
     */
    public void goToFirstCollectionPosition() {
        if (indexInCollection != 0) {
            indexInCollection = 0;
            resetInternal(recordCollection.getRecord(indexInCollection));
        }
    }

    /**
     * Jumps to the last record of the collection, reloading only if that record is not already
     * shown.
     */
    public void goToLastCollectionPosition() {
        if (indexInCollection != recordCollection.countRecords() - 1) {
            indexInCollection = recordCollection.countRecords() - 1;
            resetInternal(recordCollection.getRecord(indexInCollection));
        }
    }

    /**
     * Moves one record forward and reloads it; past the end, the index is put back and nothing
     * reloads. With 5 records and index 4, the index becomes 5 and is clamped to 4, and the shown
     * contents and pending edits stay as they are.
     */
    public void incrementCollectionPosition() {
        indexInCollection++;
        if (indexInCollection >= recordCollection.countRecords()) {
            indexInCollection = recordCollection.countRecords() - 1;
        } else {
            resetInternal(recordCollection.getRecord(indexInCollection));
        }
    }

    /**
     * Mirror of incrementCollectionPosition: below 0 the index is clamped back to 0 without
     * reloading.
     */
    public void decrementCollectionPosition() {
        indexInCollection--;
        if (indexInCollection < 0) {
            indexInCollection = 0;
        } else {
            resetInternal(recordCollection.getRecord(indexInCollection));
        }
    }

    public boolean isFirstRecord() {
        return indexInCollection == 0;
    }

    public boolean isLastRecord() {
        return indexInCollection == recordCollection.countRecords() - 1;
    }

    /**
     * Entry point for filling the components: reloads the single record if one was loaded,
     * otherwise resetInternal() chooses what to load by the size of the selection.
     */
    public void initializeComponents() {
        if (record != null) {
            resetInternal(record);
        } else {
            resetInternal();
        }
    }

    /**
     * Loads one record into every bound component and makes it the current record. inReset is
     * raised before any setText call so the listeners do not mark fields as changed, and both
     * tracking sets are cleared so edits and multi-value flags from a previous record cannot leak
     * into the next save.
     */
    private void resetInternal(Record record) {
        this.record = record;
        changedComponents.clear();
        multipleValues.clear();
        inReset = true;
        for (Iterator i = textComponents.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            JTextComponent component = (JTextComponent) entry.getKey();
            component.setText("");
            GUID fieldID = (GUID) entry.getValue();
            if (component instanceof BackgroundLabel) {
                BackgroundLabel backgroundLabel = (BackgroundLabel) component;
                backgroundLabel.setBackgroundText("");
            }
            // field stays null if getFieldByID throws, which tells the catch below whether the
            // record lacks the field (logged as info) or reading an existing field failed (logged
            // as error); in both cases the component is disabled.
            Field field = null;
            try {
                field = record.getFields().getFieldByID(fieldID);
                // Re-enabled explicitly, since an earlier record may have disabled this component
                // for a missing field.
                component.setEnabled(true);
                component.setEditable(true);
                component.setBackground(UIManager.getColor("TextField.background"));
                if (field.getHasValue()) {
                    Object value = field.getValue();
                    if (value != null) {
                        if (value instanceof String) {
                            String s = (String) value;
                            component.setText(s);
                        } else if (value instanceof Date) {
                            Date date = (Date) value;
                            component.setText(DateFormat.getDateInstance().format(date));
                        }
                    }
                }
                // make sure field scrolls to the beginning
                try {
                    component.setCaretPosition(0);
                    Rectangle rectangle = component.modelToView(0);
                    if (rectangle != null) {
                        component.scrollRectToVisible(rectangle);
                    }
                } catch (Throwable t) {
                    // scrolling is best effort
                }
            } catch (CumulusException e) {
                if (field == null) {
                    log.info(e.getMessage(), e);
                } else {
                    log.error(e.getMessage(), e);
                }
                disableTextComponent(component);
            }
        }
        for (Iterator i = genericComponents.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            GenericComponent component = (GenericComponent) entry.getKey();
            GUID fieldID = (GUID) entry.getValue();
            try {
                Field field = record.getFields().getFieldByID(fieldID);
                // Generic components get the whole navigation collection rather than the
                // selection, together with the field, and fill themselves; a failed lookup puts
                // them into their error state.
                component.updateContent(recordCollection, field);
            } catch (CumulusException e) {
                log.error(e.getMessage(), e);
                component.setError();
            }
        }
        for (Iterator i = dateChoosers.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            DateChooser component = (DateChooser) entry.getKey();
            GUID fieldID = (GUID) entry.getValue();
            // Cleared first so that a missing field or an empty value leaves the chooser empty
            // instead of showing the previous record's date.
            component.setValue(null);
            component.setBackgroundLabel("");
            try {
                Field field = record.getFields().getFieldByID(fieldID);
                component.setEnabled(true);
                component.setEditable(true);
                component.setBackgroundTextField(UIManager.getColor("TextField.background"));
                if (field.getHasValue()) {
                    Date date = (Date) field.getValue();
                    component.setValue(date);
                }
            } catch (CumulusException e) {
                log.error(e.getMessage(), e);
                disableDateChooser(component);
            }
        }
        // The title shows the name from extractName, which may be empty.
        iptcWindow.setTitle(bundleHelper.getStringFromBundle("iptc.dialog.title.singlerecord.label", false,
                new Object[] { extractName(record) }));
        // inReset is lowered only after all components are filled; then changed is cleared,
        // listeners are notified and the window's actions are rechecked against the clean state.
        inReset = false;
        changed = false;
        fireStateChanged();
        iptcWindow.checkActions();
    }

    /**
     * Marks a date chooser whose field the record lacks: disabled, with the disabled background
     * and the field-missing text as its background label.
     */
    private void disableDateChooser(DateChooser component) {
        component.setEnabled(false);
        component.setEditable(false);
        component.setBackgroundTextField(UIManager.getColor("ComboBox.disabledBackground"));
        component.setBackgroundLabel(bundleHelper.getStringFromBundle("iptc.dialog.fieldmissing.label"));
    }

    /**
     * Same treatment for text components; only a BackgroundLabel can also show the field-missing
     * hint.
     */
    private void disableTextComponent(JTextComponent component) {
        component.setEnabled(false);
        component.setEditable(false);
        component.setBackground(UIManager.getColor("ComboBox.disabledBackground"));

        if (component instanceof BackgroundLabel) {
            BackgroundLabel backgroundLabel = (BackgroundLabel) component;
            backgroundLabel.setBackgroundText(bundleHelper.getStringFromBundle("iptc.dialog.fieldmissing.label"));
        }
    }

    /**
     * Returns the record name, falling back to the asset name when the name is empty or missing; a
     * null record gives an empty string. Lookup failures are swallowed because the result only
     * feeds titles and error messages.
     */
    private String extractName(Record record) {
        String name = "";
        if (record != null) {
            Fields fields = record.getFields();
            try {
                Field recordNameField = fields.getFieldByID(GUID.UID_REC_RECORD_NAME);
                if (recordNameField.getHasValue()) {
                    name = (String) recordNameField.getValue();
                }
            } catch (CumulusException e) {
                // no record name
            }
            if (Str.isEmpty(name)) {
                try {
                    Field recordAssetNameField = fields.getFieldByID(GUID.UID_REC_ASSET_NAME);
                    if (recordAssetNameField.getHasValue()) {
                        name = (String) recordAssetNameField.getValue();
                    }
                } catch (CumulusException e) {
                    // no asset file name
                }
            }
        }
        return name;
    }

    /**
     * Loads from the selection. With no selection it shows the first record of the whole
     * collection; one selected record is located in the multi-catalog collection so that
     * navigation continues from its position; two or more are edited together without setting
     * record.
     */
    private void resetInternal() {
        if (selectedRecordCollection.countRecords() == 0) {
            // goToFirstCollectionPosition reloads only if the index is not already 0, so at index
            // 0 the components are left as they are.
            goToFirstCollectionPosition();
        } else if (selectedRecordCollection.countRecords() == 1) {
            Record selectedRecord = selectedRecordCollection.getRecord(0);
            int indexInMCC = recordCollection.getMultiCatalogCollection().indexOf(selectedRecord);
            this.indexInCollection = indexInMCC;
            resetInternal(selectedRecord);
        } else {
            inReset = true;
            changedComponents.clear();
            multipleValues.clear();
            // One cache serves both the text and the generic components, so each record and field
            // pair is looked up once even when several components share a field ID; date choosers
            // read the collection directly.
            FieldValueCache fieldValueCache = new FieldValueCache(selectedRecordCollection);
            for (Iterator i = textComponents.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                JTextComponent component = (JTextComponent) entry.getKey();
                GUID fieldID = (GUID) entry.getValue();
                // A null result means a lookup failed on some record, so the component is
                // disabled; a multiple-values result blanks the text, shows the multiple-values
                // hint and flags the field so that saveChanges can ask how to combine edits. A
                // single result's string may be null when no record has a value.
                ResultDescriptor result = extractFieldValueFromRecordCollection(fieldValueCache, fieldID);
                if (result != null) {
                    if (result.isMultipleValues()) {
                        registerMultipleValueField(fieldID);
                        component.setText("");
                        if (component instanceof BackgroundLabel) {
                            BackgroundLabel backgroundLabel = (BackgroundLabel) component;
                            backgroundLabel.setBackgroundText(bundleHelper.getStringFromBundle("iptc.dialog.multiple.values.label"));
                        }
                    } else {
                        component.setText(result.getStringValue());
                        if (component instanceof BackgroundLabel) {
                            BackgroundLabel backgroundLabel = (BackgroundLabel) component;
                            backgroundLabel.setBackgroundText("");
                        }
                    }
                } else {
                    disableTextComponent(component);
                }
            }
            for (Iterator i = genericComponents.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                GenericComponent component = (GenericComponent) entry.getKey();
                GUID fieldID = (GUID) entry.getValue();
                component.updateContent(selectedRecordCollection, fieldValueCache, fieldID);
            }
            for (Iterator i = dateChoosers.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                DateChooser component = (DateChooser) entry.getKey();
                GUID fieldID = (GUID) entry.getValue();
                // Dates are compared as raw values; for differing values getDateValue is null, so
                // the chooser is emptied and only its label signals the conflict.
                ResultDescriptor result = extractDateValueFromRecordCollection(selectedRecordCollection, fieldID);
                if (result != null) {
                    if (result.isMultipleValues()) {
                        registerMultipleValueField(fieldID);
                        component.setValue(result.getDateValue());
                        component.setBackgroundLabel(bundleHelper.getStringFromBundle("iptc.dialog.multiple.values.label"));
                    } else {
                        component.setValue(result.getDateValue());
                        component.setBackgroundLabel("");
                    }
                } else {
                    disableDateChooser(component);
                }
            }
            // The title shows how many records are being edited together.
            iptcWindow.setTitle(bundleHelper.getStringFromBundle("iptc.dialog.title.collection.label", false,
                    new Object[] { new Integer(selectedRecordCollection.countRecords()) }));
            inReset = false;
            changed = false;
            fireStateChanged();
            iptcWindow.checkActions();
        }
    }

    /**
     * Single record: the permission on its catalog decides. Selection: every selected record must
     * allow $ModifyRecords in its own catalog; the loop stops at the first refusal, and an empty
     * selection yields true.
     */
    public boolean canSave() {
        if (record != null) {
            return canSaveRecord(record);
        }
        boolean canSave = true;
        int recordCounter = selectedRecordCollection.countRecords();
        for (int i = 0; canSave && i < recordCounter; i++) {
            Record r = selectedRecordCollection.getRecord(i);
            canSave = canSaveRecord(r);
        }
        return canSave;
    }

    /**
     * Asks the record's session whether its user holds the $ModifyRecords permission for the
     * catalog the record belongs to.
     */
    private boolean canSaveRecord(Record record) {
        Catalog catalog = record.getCatalogCollection().getCatalog();
        return record.getCumulusSession().getUserContext().hasPermission("$ModifyRecords", catalog);
    }

    /**
     * Flags a field as differing across the selection, so that editing its component makes
     * saveChanges ask for a save mode and saveRecord apply it.
     */
    public void registerMultipleValueField(GUID fieldID) {
        multipleValues.add(fieldID);
    }

    /**
     * Compares one date field across all records. The first record's date becomes the reference;
     * any later record whose date differs by getTime, or that has a date where the reference is
     * absent or lacks one where it is present, yields a multiple-values result. Example: d, d,
     * none returns multiple at the third record; none, none, none returns a single result with a
     * null date. A lookup failure on any record returns null.
     */
    private ResultDescriptor extractDateValueFromRecordCollection(RecordCollection records, GUID fieldID) {
        Date result = null;
        int counter = records.countRecords();
        for (int i = 0; i < counter; i++) {
            try {
                Record r = records.getRecord(i);
                Field f = r.getFields().getFieldByID(fieldID);
                if (f.getHasValue()) {
                    Date d = (Date) f.getValue();
                    if (d != null) {
                        // Only the first record sets the reference, so a date that follows an
                        // empty first record meets a null result below and counts as different.
                        if (i == 0) {
                            result = d;
                        }
                        if (result == null || result.getTime() != d.getTime()) {
                            return new ResultDescriptor();
                        }
                    } else {
                        if (result != null) {
                            return new ResultDescriptor();
                        }
                    }
                } else {
                    if (result != null) {
                        return new ResultDescriptor();
                    }
                }
            } catch (CumulusException e) {
                log.error(e.getMessage(), e);
                return null;
            }
        }
        return new ResultDescriptor(result);
    }

    /**
     * Same comparison for text fields, read through the cache. Dates are compared by their
     * date-only text, so two timestamps on the same day count as equal; a value of another type
     * causes no return at that record. Example: "" followed by no value gives multiple values,
     * because the empty string still sets a non-null reference.
     */
    private ResultDescriptor extractFieldValueFromRecordCollection(FieldValueCache fieldValueCache, GUID fieldID) {
        String result = null;
        int counter = fieldValueCache.countRecords();
        for (int i = 0; i < counter; i++) {
            try {
                Field f = fieldValueCache.getField(i, fieldID);
                if (f.getHasValue()) {
                    Object value = f.getValue();
                    if (value != null) {
                        if (value instanceof String) {
                            String s = (String) value;
                            if (i == 0) {
                                result = s;
                            }
                            if (!s.equals(result)) {
                                return new ResultDescriptor();
                            }
                        } else if (value instanceof Date) {
                            Date date = (Date) value;
                            String s = DateFormat.getDateInstance().format(date);
                            if (i == 0) {
                                result = s;
                            }
                            if (!s.equals(result)) {
                                return new ResultDescriptor();
                            }
                        }
                    } else {
                        if (result != null) {
                            return new ResultDescriptor();
                        }
                    }
                } else {
                    if (result != null) {
                        return new ResultDescriptor();
                    }
                }
            } catch (CumulusException e) {
                log.error(e.getMessage(), e);
                return null;
            }
        }
        return new ResultDescriptor(result);
    }

    public boolean isChanged() {
        return changed;
    }

    /**
     * Writes edits back. In group mode, if a changed text or generic component is bound to a
     * differing field, a dialog asks whether edits replace, append to or prepend to each record's
     * own value; otherwise replace is used. Each selected record is then saved, a failure is
     * reported and the loop moves on, and the selection is reloaded so the components show the
     * stored values. A single record is always saved with replace.
     */
    public void saveChanges() {
        if (record == null) {
            // An array so that the button listeners can store the choice; it stays REPLACE when no
            // dialog is needed.
            final int[] result = { REPLACE_MODE_REPLACE };
            if (!multipleValues.isEmpty()) {
                // Date choosers are not checked here because saveRecord stores dates the same way
                // whatever the mode.
                boolean textFieldChangedFound = false;
                for (Iterator i = textComponents.entrySet().iterator(); i.hasNext() && !textFieldChangedFound;) {
                    Map.Entry entry = (Map.Entry) i.next();
                    JTextComponent component = (JTextComponent) entry.getKey();
                    GUID fieldID = (GUID) entry.getValue();
                    if (changedComponents.contains(component) && multipleValues.contains(fieldID)) {
                        textFieldChangedFound = true;
                    }
                }
                for (Iterator i = genericComponents.entrySet().iterator(); i.hasNext() && !textFieldChangedFound;) {
                    Map.Entry entry = (Map.Entry) i.next();
                    GenericComponent component = (GenericComponent) entry.getKey();
                    GUID fieldID = (GUID) entry.getValue();
                    if (changedComponents.contains(component) && multipleValues.contains(fieldID)) {
                        textFieldChangedFound = true;
                    }
                }
                if (textFieldChangedFound) {
                    // Preset to CANCEL so that closing the dialog without pressing a button aborts
                    // the save; each button overwrites it and hides the dialog, and the value is
                    // read once showDialogAndKeepMinimumSize returns.
                    result[0] = REPLACE_MODE_CANCEL;
                    final AbstractDialog jd = new AbstractDialog((Frame) null, true) {
                    };
                    Container pane = jd.getContentPane();
                    pane.setLayout(new GridBagLayout());
                    JButton replacer = new JButton(bundleHelper.getStringFromBundle("iptc.replaceorappenddlg.replace.label", false));
                    replacer.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            jd.setVisible(false);
                            result[0] = REPLACE_MODE_REPLACE;
                        }
                    });
                    JButton appender = new JButton(bundleHelper.getStringFromBundle("iptc.replaceorappenddlg.append.label", false));
                    appender.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            jd.setVisible(false);
                            result[0] = REPLACE_MODE_APPEND;
                        }
                    });
                    JButton prepender = new JButton(bundleHelper.getStringFromBundle("iptc.replaceorappenddlg.prepend.label", false));
                    prepender.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            jd.setVisible(false);
                            result[0] = REPLACE_MODE_PREPEND;
                        }
                    });
                    JButton canceler = new JButton(bundleHelper.getStringFromBundle("iptc.dialog.cancel.label", false));
                    canceler.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            jd.setVisible(false);
                            result[0] = REPLACE_MODE_CANCEL;
                        }
                    });

                    JPanel buttons = ComponentHelper.createButtonGroup(new JButton[] { canceler, prepender, replacer, appender });
                    pane.add(new JLabel(bundleHelper.getStringFromBundle("iptc.replaceorappenddlg.question.label", false)),
                            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                                    new Insets(10, 10, 0, 10), 0, 0));
                    pane.add(buttons, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
                            new Insets(10, 10, 10, 10), 0, 0));

                    jd.pack();
                    jd.showDialogAndKeepMinimumSize();
                    // Returning here leaves changed and changedComponents as they were, so the
                    // edits stay pending.
                    if (result[0] == REPLACE_MODE_CANCEL) {
                        return;
                    }
                }
            }
            int recordCounter = selectedRecordCollection.countRecords();
            for (int i = 0; i < recordCounter; i++) {
                Record r = selectedRecordCollection.getRecord(i);
                try {
                    saveRecord(r, result[0]);
                } catch (CumulusException e) {
                    JOptionPane.showMessageDialog(iptcWindow, bundleHelper.getStringFromBundle("iptc.dialog.save.error.label",
                            new Object[] { extractName(r) }));
                    log.error(e.getMessage(), e);
                }
            }
            // Reloading clears changedComponents and the multi-value flags before the next round
            // of edits.
            resetInternal();
        } else {
            try {
                saveRecord(record, REPLACE_MODE_REPLACE);
            } catch (CumulusException e) {
                JOptionPane.showMessageDialog(iptcWindow, bundleHelper.getStringFromBundle("iptc.dialog.save.error.label",
                        new Object[] { extractName(record) }));
                log.error(e.getMessage(), e);
            }
        }
        changed = false;
        fireStateChanged();
    }

    /**
     * Joins two texts with one space and drops an empty side: ("a", "b") gives "a b" and ("", "b")
     * gives "b"; used for append and prepend in saveRecord and fillWithTemplate.
     */
    private String buildString(String partone, String parttwo) {
        if (Str.isEmpty(partone)) {
            return parttwo;
        } else if (Str.isEmpty(parttwo)) {
            return partone;
        } else {
            return partone + " " + parttwo;
        }
    }

    /**
     * Writes the changed components of one record, then saves it. A failure to look up or write a
     * single field is logged and skipped, so the other fields and record.save still run; only an
     * exception from save reaches the caller.
     */
    private void saveRecord(Record record, int saveMode) throws CumulusException {
        for (Iterator i = textComponents.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            JTextComponent component = (JTextComponent) entry.getKey();
            if (changedComponents.contains(component)) {
                GUID fieldID = (GUID) entry.getValue();
                try {
                    Field field = record.getFields().getFieldByID(fieldID);
                    String t = component.getText();
                    // A field without a value counts as empty, so append and prepend then store
                    // just the new text. Only a field whose values differed was shown empty; a
                    // shared one showed its whole value, so its edit replaces it.
                    String oldValue = field.getHasValue() ? (String) field.getValue() : "";
                    switch (multipleValues.contains(fieldID) ? saveMode : REPLACE_MODE_REPLACE) {
                    case REPLACE_MODE_REPLACE:
                        break;
                    case REPLACE_MODE_PREPEND:
                        t = buildString(t, oldValue);
                        break;
                    case REPLACE_MODE_APPEND:
                        t = buildString(oldValue, t);
                        break;
                    }
                    // Empty text clears the field instead of storing an empty string.
                    if (Str.isEmpty(t)) {
                        field.clearValue();
                    } else {
                        // Truncation happens after combining, so a long append can lose the end of
                        // the new text. Example: caption limit 2000, old value of 1500 characters,
                        // new text of 600: the join is 2101 characters and the last 101 are cut;
                        // with prepend the cut falls on the old text instead.
                        Integer maxLength = (Integer) MAX_FIELD_LENGTH.get(fieldID);
                        if (maxLength != null) {
                            int ml = maxLength.intValue();
                            if (t.length() > ml) {
                                t = t.substring(0, ml);
                            }
                        }
                        field.setValue(t);
                    }
                } catch (CumulusException e) {
                    log.error(e.getMessage(), e);
                }
            }
        }
        for (Iterator i = genericComponents.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            GenericComponent component = (GenericComponent) entry.getKey();
            if (changedComponents.contains(component)) {
                GUID fieldID = (GUID) entry.getValue();
                try {
                    Field field = record.getFields().getFieldByID(fieldID);
                    // Generic components write their own field and get the mode under the same
                    // rule as the text components.
                    component.saveContent(field, multipleValues.contains(fieldID) ? saveMode : REPLACE_MODE_REPLACE);
                } catch (CumulusException e) {
                    log.error(e.getMessage(), e);
                }
            }
        }
        for (Iterator i = dateChoosers.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            DateChooser component = (DateChooser) entry.getKey();
            if (changedComponents.contains(component)) {
                GUID fieldID = (GUID) entry.getValue();
                try {
                    Field field = record.getFields().getFieldByID(fieldID);
                    // A cleared chooser clears the field; the save mode plays no part for dates.
                    Date d = (Date) component.getValue();
                    if (d != null) {
                        field.setValue(d);
                    } else {
                        field.clearValue();
                    }
                } catch (CumulusException e) {
                    log.error(e.getMessage(), e);
                }
            }
        }
        // Saved once, after all field values are set.
        record.save();
    }

    /**
     * Applies a metadata template. Each entry marked to fill a field is matched by GUID against
     * every bound component of all three kinds. Because inReset is false here, setText on a text
     * component reaches hasChanged through its document listener, so a filled text field counts as
     * edited and is written by the next saveChanges.
     */
    public void fillWithTemplate(MetadataTemplate template) {
        MetadataTemplateEntryList entryList = template.getMetadataTemplateEntryList();
        for (Iterator iteratorOut = entryList.getEntries().iterator(); iteratorOut.hasNext();) {
            MetadataTemplateEntry templateEntry = (MetadataTemplateEntry) iteratorOut.next();
            if (templateEntry.fillField()) {
                GUID templateGUID = new GUID(templateEntry.getFieldUID());
                for (Iterator i = textComponents.entrySet().iterator(); i.hasNext();) {
                    Map.Entry entry = (Map.Entry) i.next();
                    GUID guid = (GUID) entry.getValue();
                    if (templateGUID.equals(guid)) {
                        JTextComponent component = (JTextComponent) entry.getKey();
                        // oldText is captured before clearing because append and prepend combine
                        // with it; a fill mode other than 0, 1 or 2 leaves the component empty.
                        String oldText = component.getText();
                        component.setText("");
                        Object value = templateEntry.getValue();
                        if (value != null) {
                            if (value instanceof String) {
                                String s = (String) value;
                                switch (templateEntry.getFillMode()) {
                                case 0: // replace
                                    component.setText(s);
                                    break;
                                case 1: // append
                                    component.setText(buildString(oldText, s));
                                    break;
                                case 2: // prepend
                                    component.setText(buildString(s, oldText));
                                    break;
                                }
                            } else if (value instanceof Date) {
                                // Date values ignore the fill mode and always replace the text, in
                                // the default date-only format.
                                Date date = (Date) value;
                                component.setText(DateFormat.getDateInstance().format(date));
                            }
                        }
                        if (component instanceof BackgroundLabel) {
                            BackgroundLabel backgroundLabel = (BackgroundLabel) component;
                            backgroundLabel.setBackgroundText("");
                        }
                        // make sure field scrolls to the beginning
                        try {
                            component.setCaretPosition(0);
                            Rectangle rectangle = component.modelToView(0);
                            if (rectangle != null) {
                                component.scrollRectToVisible(rectangle);
                            }
                        } catch (Throwable t) {
                            // scrolling is best effort
                        }
                    }
                }
                for (Iterator i = genericComponents.entrySet().iterator(); i.hasNext();) {
                    Map.Entry entry = (Map.Entry) i.next();
                    GUID guid = (GUID) entry.getValue();
                    if (templateGUID.equals(guid)) {
                        GenericComponent component = (GenericComponent) entry.getKey();
                        // Generic components receive the raw template value, null included, and
                        // handle it themselves.
                        component.updateContent(templateEntry.getValue());
                    }
                }
                for (Iterator i = dateChoosers.entrySet().iterator(); i.hasNext();) {
                    Map.Entry entry = (Map.Entry) i.next();
                    GUID guid = (GUID) entry.getValue();
                    if (templateGUID.equals(guid)) {
                        DateChooser component = (DateChooser) entry.getKey();
                        component.setValue(null);
                        component.setBackgroundLabel("");
                        Object value = templateEntry.getValue();
                        // The chooser is re-enabled even if the current record lacks the field,
                        // and a non-null template value is cast to Date.
                        component.setEnabled(true);
                        component.setEditable(true);
                        component.setBackgroundTextField(UIManager.getColor("TextField.background"));
                        if (value != null) {
                            Date d = (Date) value;
                            component.setValue(d);
                        }
                    }
                }
            }
        }
    }

    /**
     * Records a user edit; during a reset it does nothing. The listeners call it on every document
     * or chooser event, and each call fires a state change, so listeners hear about every
     * keystroke.
     */
    public void hasChanged(Object component) {
        if (!inReset) {
            this.changedComponents.add(component);
            changed = true;
            fireStateChanged();
        }
    }

    /**
     * Document that drops characters beyond maxLength without raising an error. An insert is cut
     * to the space left: with maxLength 3 and "AB" present, inserting "XYZ" stores only "X"; when
     * the document is full nothing is inserted. Since replacing text removes the old content
     * before inserting, setText has the full length available.
     */
    public static class FixedLengthPlainDocument extends PlainDocument {

        private int maxLength;

        public FixedLengthPlainDocument(int maxLength) {
            this.maxLength = maxLength;
        }

        public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
            if (str != null) {
                int charsAvailable = maxLength - getLength();
                if (charsAvailable > 0) {
                    if (charsAvailable >= str.length()) {
                        super.insertString(offset, str, attr);
                    } else {
                        super.insertString(offset, str.substring(0, charsAvailable), attr);
                    }
                }
            }
        }

    }

    /**
     * Marks its text component as changed on any insert, removal or attribute change in the
     * document.
     */
    private class MyDocumentListener implements DocumentListener {

        private JTextComponent textComponent;

        public MyDocumentListener(JTextComponent textComponent) {
            this.textComponent = textComponent;
        }

        public void insertUpdate(DocumentEvent e) {
            hasChanged(this.textComponent);
        }

        public void removeUpdate(DocumentEvent e) {
            hasChanged(this.textComponent);
        }

        public void changedUpdate(DocumentEvent e) {
            hasChanged(this.textComponent);
        }

    }

    /**
     * Marks its date chooser as changed on each change event.
     */
    private class MyChangeListener implements ChangeListener {

        private DateChooser dateChooser;

        public MyChangeListener(DateChooser dateChooser) {
            this.dateChooser = dateChooser;
        }

        public void stateChanged(ChangeEvent e) {
            hasChanged(this.dateChooser);

        }
    }

    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    public ChangeListener[] getChangeListeners() {
        return listenerList.getListeners(ChangeListener.class);
    }

    /**
     * Walks EventListenerList's class and listener pairs from last to first, as Swing does,
     * passing every ChangeListener the same lazily created event with this manager as its source.
     */
    protected void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    /**
     * Session of the full navigation collection, not of the selection.
     */
    public CumulusSession getCumulusSession() {
        return this.recordCollection.getCumulusSession();
    }

    /**
     * Per-record field lookup cache for one multi-record load. The constructor takes each record's
     * Fields once, in selection order; getField then resolves a position and field ID and stores
     * the Field per position, so repeated requests return the same object. A failed lookup throws
     * before anything is stored, so it is tried again on the next request.
     */
    static class FieldValueCache {
        List fields = new ArrayList();
        Map fieldsCache = new HashMap();
        RecordCollection recordCollection;

        public FieldValueCache(RecordCollection recordCollection) {
            this.recordCollection = recordCollection;
            int recordCount = recordCollection.countRecords();
            for (int i = 0; i < recordCount; i++) {
                Record r = recordCollection.getRecord(i);
                Fields f = r.getFields();
                fields.add(f);
            }
        }

        public int countRecords() {
            return fields.size();
        }

        public Field getField(int pos, GUID guid) throws CumulusException {
            Map fieldCache = (Map) fieldsCache.get(new Integer(pos));
            if (fieldCache == null) {
                fieldCache = new HashMap();
                fieldsCache.put(new Integer(pos), fieldCache);
            }
            Field f = (Field) fieldCache.get(guid);
            if (f == null) {
                f = ((Fields) fields.get(pos)).getFieldByID(guid);
                fieldCache.put(guid, f);
            }
            return f;
        }
    }

    /**
     * Result of comparing one field across records: the no-argument form means the values differ,
     * and the other forms carry the shared value, which may be null when no record has one.
     * getStringValue is "" for a date result and getDateValue is null for a string result.
     */
    private class ResultDescriptor {

        private boolean multipleValues = false;
        private String value = "";
        private Date date = null;

        public ResultDescriptor() {
            multipleValues = true;
        }

        public ResultDescriptor(String value) {
            this.value = value;
        }

        public ResultDescriptor(Date date) {
            this.date = date;
        }

        public boolean isMultipleValues() {
            return multipleValues;
        }

        public String getStringValue() {
            return value;
        }

        public Date getDateValue() {
            return date;
        }
    }
}
