/*
 * A Swing panel that edits one nullable Date through a single text field, formatted and parsed
 * with a DateFormat. A constructor may pass its own DateFormat; otherwise the default-locale date
 * format is used. When the field loses focus, its text is committed: blank text clears the value,
 * and parsable text replaces it. Either outcome notifies the registered ChangeListeners.
 * Unparsable text is discarded and the field redisplays the stored date. setValue also updates the
 * text and notifies listeners, while the constructors only set the text.
 */
package com.norridex.cumulus.c6.iptc.widgets;

import com.norridex.common.utils.ui.swing.widgets.backgroundlabel.JTextFieldExtended;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DateChooser extends JPanel {

    private DateFormat dateFormatter= DateFormat.getDateInstance();
    private JTextFieldExtended textField;

    private JButton selector;
    /**
     * Null means no date and is shown as an empty field.
     */
    private Date value= null;

    /**
     * Only one ChangeEvent is needed per instance since the
     * event's only state is the source property.  The source of events
     * generated is always "this".
     */
    protected transient ChangeEvent changeEvent;

    public DateChooser() {

        super(new BorderLayout());

        textField= new JTextFieldExtended();

        // The adapter keeps a reference to this panel and reads and writes its textField, value
        // and dateFormatter directly.
        textField.addFocusListener(new MyFocusAdapter(this));
        add(textField, BorderLayout.CENTER);

    }

    /**
     * Syncs the text from value without firing a change event, so callers decide whether listeners
     * hear about it.
     */
    private void setFieldValue() {
        if (value == null) {
            textField.setText("");
        } else {
            textField.setText(dateFormatter.format(value));
        }
    }

    public DateChooser(Date value) {
        this();
        this.value= value;
        // Constructors never fire change events, since no listener can be registered yet.
        setFieldValue();
    }

    public DateChooser(Date value, DateFormat format) {
        this();
        // The format is assigned before setFieldValue so that the initial text already uses it
        // rather than the default.
        this.dateFormatter= format;
        this.value= value;
        setFieldValue();
    }

    // ******************
    // ** Constructors ** //
    // ******************

    public DateChooser(DateFormat format) {
        this();
        // Value stays null and setFieldValue is not called, so the text is not formatted here.
        this.dateFormatter= format;
    }

    // **********************
    // ** Public Interface ** //
    // **********************

    public void setValue(Date d) {
        value= d;
        setFieldValue();
        // Fires even when d equals the current value.
        fireStateChanged();
    }

    /**
     * Returns the stored Date or null, typed as Object.
     */
    public Object getValue() {
        return value;
    }

    public void setBackgroundLabel(String label) {
        textField.setBackgroundText(label);
    }

    // **************************
    // ** ChangeListener Hooks ** //
    // **************************

    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }

    public ChangeListener[] getChangeListeners() {
        return listenerList.getListeners(ChangeListener.class);
    }

    protected void fireStateChanged() {
        Object[] listeners= listenerList.getListenerList();
        // Process the listeners last to first, notifying those
        // that are interested in this event.
        for (int i= listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                if (changeEvent == null) {
                    changeEvent= new ChangeEvent(this);
                }
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    private static class MyFocusAdapter extends FocusAdapter {

        private final DateChooser dateChooser;

        public static final int COMMIT_OR_REVERT= 1;
        public static final int PERSIST= 3;

        public MyFocusAdapter(DateChooser dateChooser) {
            super();
            this.dateChooser= dateChooser;
        }

        public void focusGained(FocusEvent e) {
        }

        /**
         * Focus loss is the only point where typed text is committed to value.
         */
        public void focusLost(FocusEvent e) {
            String s= dateChooser.textField.getText();

            // Blank text sets value to null, skips setFieldValue, and sends a change event.
            if (s.equals("")) {

                // the field was left blank: clear the value
                dateChooser.value= null;
                dateChooser.fireStateChanged();

            } else {
                try {
                    // DateFormat.parse(String) parses from the start and need not consume the
                    // whole text, so trailing characters can be accepted and dropped.
                    Date newDate= dateChooser.dateFormatter.parse(s);

                    dateChooser.value= newDate;

                    dateChooser.fireStateChanged();

                } catch (ParseException th) {
                    // Keep the previous date; the field is reset to it below

                }

                // Rewrites the text from value, so accepted input is normalised to the formatter's
                // output and rejected input is replaced by the previous date.
                dateChooser.setFieldValue();
            }

        }

    }

    /**
     * Registers on both the panel and the text field, because the field covers the panel's centre
     * and would otherwise swallow the mouse events.
     */
    public synchronized void addMouseListener(MouseListener listener) {
        super.addMouseListener(listener);
        textField.addMouseListener(listener);
    }

    public synchronized void removeMouseListener(MouseListener listener) {
        super.removeMouseListener(listener);
        textField.removeMouseListener(listener);
    }

    public void setBackgroundTextField(Color bg) {
        textField.setBackground(bg);
    }

    public void setForegroundTextField(Color fg) {
        textField.setForeground(fg);
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
    }

    /**
     * Only the field's editability changes, whereas setEnabled updates both the panel and the
     * field.
     */
    public void setEditable(boolean editable) {
    	textField.setEditable(editable);
    }
}
