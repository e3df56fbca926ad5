package com.norridex.cumulus.c6.iptc.panels;

import com.norridex.cumulus.Field;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ui.RecordCollection;

/**
 * This interface has to be implemented by some swing-components to work with the datamanager
 */
public interface GenericComponent {

    /**
     * Sets the content of a field to this component
     * @param recordCollection The recordcollection representing the records to be displayed
     * @param field The field that wants to be set to this field
     */
    public void updateContent(RecordCollection recordCollection, Field field);

    /**
     * Saves the content form this component
     * @param field The field to be saved to
     * @param saveMode The save mode
     */
    public void saveContent(Field field, int saveMode);

    /**
     * Sets the content of a fieldvaluecache representing the current edited/selected records to this component
     * @param recordCollection The recordcollection representing the records to be displayed
     * @param fieldvaluecache The fieldvaluecache
     * @param fieldGUID The GUID of the field to use
     */
    public void updateContent(RecordCollection recordCollection,
                              DataManager.FieldValueCache fieldvaluecache,
                              GUID fieldGUID);

    /**
     * Sets this component in "error-mode" (in multi-record-mode, when the records
     * have different data for a specific field)
     */
    public void setError();

    /**
     * This method sets the content of an object to a component.
     * (This is currently used for the Pixmap-data to be set in the ImagePanel)
     * @param obj The data
     */
    public void updateContent(Object obj);

}
