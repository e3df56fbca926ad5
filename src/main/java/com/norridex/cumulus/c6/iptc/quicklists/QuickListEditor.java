/*
 * Runs a dialog for editing a set of strings. It has a length-limited input field, a list backed
 * by a SetListModel over the given set, buttons to add, replace and delete entries, and OK and
 * Cancel buttons. Listeners on the field's document and on the list selection keep the buttons in
 * step. Add needs text, Replace needs both text and a selection, and Delete needs a selection.
 * Picking an entry copies it into the field for editing. getEntries hands back the model's current
 * elements in a new set, sorted by the default locale's Collator.
 */
package com.norridex.cumulus.c6.iptc.quicklists;

import com.norridex.common.utils.obj.Str;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.helper.LayoutHelper;
import com.norridex.cumulus.c6.iptc.panels.DataManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class QuickListEditor extends AbstractDialog
{
    private JButton cancelButton;
    private JButton okButton;
    private Set entries;
    private BundleHelper bundleHelper;
    private SetListModel listModel;
    /**
     * Passed as the length limit of the input field's FixedLengthPlainDocument.
     */
    private Integer maxChars;

    /**
     * maxChars and entries have to be assigned before initComponents, which reads both when it
     * builds the document and the list model.
     */
    public QuickListEditor( Frame parent, String title, boolean modal, Set entries, Integer maxChars )
    {
        super( parent, modal );
        this.maxChars = maxChars;
        setTitle( title );
        this.bundleHelper = BundleHelper.getInstance( getClass().getClassLoader() );
        this.entries = entries;
        initComponents();
        installDefaultClosingActions();
    }

    /**
     * Grid layout: the input field is at (0,0) and takes the extra width; the list is at (0,1) and
     * takes the extra height; the button column is at (1,0) and spans both rows; OK and Cancel
     * fill row 2 across both columns, aligned to the right.
     */
    private void initComponents()
    {
        Container root = getContentPane();
        root.setLayout( new BorderLayout() );

        JPanel panel = new JPanel();
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        panel.setLayout( gbl );

        final JTextField editField = new JTextField();
        // The document must be set before the document listener below is added, because that
        // listener is attached to whatever document the field has at that point.
        editField.setDocument( new DataManager.FixedLengthPlainDocument( maxChars ) );
        LayoutHelper.setGridBagConstraintsAndAdd( panel, editField, gbl, gbc, new Insets( 5, 5, 0, 0 ), 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTH, 1.0D, 0.0D );

        listModel = new SetListModel( entries );
        final JList list = new JList( listModel );
        JScrollPane scrollPane = new JScrollPane( list, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
        scrollPane.setPreferredSize( new Dimension( 100, 100 ) );
        LayoutHelper.setGridBagConstraintsAndAdd( panel, scrollPane, gbl, gbc, new Insets( 5, 5, 0, 0 ), 0, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.NORTH, 0.0D, 1.0D );

        final JButton add = new JButton( bundleHelper.getStringFromBundle( "iptc.dialog.list.add.label", false));
        // All three buttons start disabled. Only the document and selection listeners below enable
        // them.
        add.setEnabled( false );
        Insets bInsets = new Insets( 1, 5, 1, 5 );
        add.setMargin( bInsets );

        final JButton replace = new JButton( bundleHelper.getStringFromBundle( "iptc.dialog.list.replace.label", false));
        replace.setEnabled( false );
        replace.setMargin( bInsets );

        final JButton delete = new JButton( bundleHelper.getStringFromBundle( "iptc.dialog.list.delete.label", false));
        delete.setMargin( bInsets );
        delete.setEnabled( false );

        // Shared by the Add button and by Enter in the input field, so the empty check here also
        // covers Enter when Add is disabled.
        ActionListener actionListener = new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                String newValue = editField.getText();
                if( !Str.isEmpty( newValue ) )
                {
                    listModel.addElement( newValue );
                    // Selecting the new entry fires the selection listener, which copies it back
                    // into the field. The field is cleared after that, so it ends up empty; if the
                    // two steps were swapped, the field would be left holding the added text.
                    list.setSelectedValue( newValue, true );
                    editField.setText( "" );
                    editField.requestFocus();
                }
            }
        };
        add.addActionListener( actionListener );
        editField.addActionListener( actionListener );

        // Relies on the button being enabled only when the field has text and a row is selected;
        // the handler itself checks neither.
        replace.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // With several rows selected, getSelectedValue returns only the first of them, so
                // only that entry is replaced.
                String selected = (String) list.getSelectedValue();
                listModel.remove( selected );

                String newValue = editField.getText();
                listModel.addElement( newValue );
                list.setSelectedValue( newValue, true );
                editField.setText( "" );
            }
        } );

        delete.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // The selected values are collected into an array first, so removing them from the
                // model one by one does not disturb the loop.
                Object[] selections = list.getSelectedValues();
                for( int i=0 ; i < selections.length ; i++ )
                {
                    Object selection = selections[i];
                    listModel.remove( selection );
                }
                list.setSelectedIndex(-1);
            }
        } );

        editField.getDocument().addDocumentListener( new DocumentListener()
        {
            public void insertUpdate( DocumentEvent e )
            {
                check( e, add, replace );
            }

            public void removeUpdate( DocumentEvent e )
            {
                check( e, add, replace );
            }

            public void changedUpdate( DocumentEvent e )
            {
                check( e, add, replace );
            }

            // Runs on every edit. For example, typing the first character makes the length 1,
            // which enables Add; Replace is enabled as well only if a row is selected at that
            // moment.
            private void check( DocumentEvent e, JButton add, JButton replace )
            {
                boolean isNotEmpty = e.getDocument().getLength() > 0;
                add.setEnabled( isNotEmpty );

                int idx = list.getSelectedIndex();
                boolean isSelected = idx != -1;
                replace.setEnabled( isNotEmpty && isSelected );
            }
        } );

        list.addListSelectionListener( new ListSelectionListener()
            {
                public void valueChanged( ListSelectionEvent e )
                {
                    // value is null whenever the selection becomes empty, for example after a
                    // delete, and that disables Delete and Replace.
                    String value = (String) list.getSelectedValue();
                    boolean isSelected = value != null;

                    delete.setEnabled( isSelected );
                    // This reads the field before it is overwritten below. Selecting an entry
                    // while the field is empty first sets Replace to false, but the setText that
                    // follows fires the document listener, which then enables it.
                    replace.setEnabled( (editField.getText().length() > 0) && isSelected );

                    if( value != null )
                    {
                        editField.setText( value );
                        // Puts the caret at position 0, so the start of a long entry is visible.
                        editField.setCaretPosition( 0 );
                        editField.requestFocus();
                    }
                }
            }
        );

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout( new BoxLayout( buttonPanel, BoxLayout.Y_AXIS ) );
        buttonPanel.add( add );
        buttonPanel.add( Box.createVerticalStrut( 5 ) );
        buttonPanel.add( replace );
        buttonPanel.add( Box.createVerticalStrut( 5 ) );
        buttonPanel.add( delete );
        ComponentHelper.setMinimumCommonButtonSizes( buttonPanel );

        // The button column spans rows 0 and 1 and does not stretch, so the three buttons stay at
        // their common minimum size.
        LayoutHelper.setGridBagConstraintsAndAdd( panel, buttonPanel, gbl, gbc, new Insets( 5, 5, 0, 5 ), 1, 0, 1, 2, GridBagConstraints.NONE, GridBagConstraints.NORTH, 0.0D, 0.0D );

        // Both buttons must exist before the next line puts them in the button group.
        createOkButton();
        createCancelButton();
        LayoutHelper.setGridBagConstraintsAndAdd( panel, ComponentHelper.createButtonGroup( new JButton[] {okButton, cancelButton} ), gbl, gbc, new Insets( 10, 0, 5, 5 ), 0, 2, 2, 1, GridBagConstraints.NONE, GridBagConstraints.EAST, 0.0D, 0.0D );

        root.add( panel, BorderLayout.CENTER );
    }

    /**
     * The button is built from the dialog's Enter action and then relabelled from the bundle;
     * initComponents reads okButton right after this call.
     */
    protected void createOkButton()
    {
        okButton = new JButton( super.EXECUTE_ENTER_ACTION );
        okButton.setText( bundleHelper.getStringFromBundle( "iptc.dialog.ok.label", false));
    }

    protected void createCancelButton()
    {
        cancelButton = new JButton( super.EXECUTE_ESCAPE_ACTION );
        cancelButton.setText( bundleHelper.getStringFromBundle( "iptc.dialog.cancel.label", false));
    }

    /**
     * Strings that the collator compares as equal are kept only once. The set returned is a new
     * one, separate from the model.
     */
    public Set getEntries()
    {
        TreeSet ts = new TreeSet( Collator.getInstance() );
        ts.addAll( listModel.getElements() );
        return ts;
    }
}
