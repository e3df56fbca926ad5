package com.norridex.cumulus.c6.iptc.panels;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.obj.Str;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.helper.LayoutHelper;
import com.norridex.common.utils.ui.swing.widgets.backgroundlabel.JListExtended;
import com.norridex.common.utils.ui.swing.widgets.backgroundlabel.JTextFieldExtended;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.Field;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.c6.iptc.IPTCWindow;
import com.norridex.cumulus.c6.iptc.quicklists.QuickListManager;
import com.norridex.cumulus.c6.iptc.quicklists.SetListModel;
import com.norridex.cumulus.ui.RecordCollection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

/**
 * GUI class: lays out the categories and keywords section and controls the data flow with it.
 */
public class CategoriesAndKeywords extends JPanel {

	/**
	 * Static so that the nested static MyGenericComponent can log read failures through it.
	 */
	private static final Logger log = Logging.getLogger(CategoriesAndKeywords.class);

	/**
	 * Shared by every instance and by MyGenericComponent; it is set once, lazily, by
	 * initResources, and it must be set before any label text is looked up.
	 */
	private static BundleHelper bundleHelper;
	private IPTCWindow iptcWindow;
      /**
       * Taken from the window in the constructor; every editor in this panel registers with it,
       * and change notifications go to it.
       */
      DataManager dataManager;

	/**
	 * Constructor.
	 */
	public CategoriesAndKeywords(IPTCWindow iptcWindow) {
		// Order matters: dataManager must be set and the bundle loaded before initComponents,
		// because building the components registers editors and reads label texts.
		this.iptcWindow = iptcWindow;
		this.dataManager = iptcWindow.getDataManager();
		initResources();
		initComponents();
	}

	/**
	 * Lays out two columns in one GridBagLayout. Column 0 holds label/field pairs on rows 0 to 5
	 * and the keywords list on row 6. Column 1 restarts at row 0 and puts the supplemental
	 * categories list on the same row 6, so the two lists line up side by side.
	 */
	private void initComponents() {

            setLayout(new BorderLayout());

            JPanel objectDetails = new JPanel();
            GridBagLayout gblDetail = new GridBagLayout();
            GridBagConstraints gbcDetail = new GridBagConstraints();
            objectDetails.setLayout(gblDetail);

            int row = 0;

            // ----- Credits single line editor

            LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.categoriesandkeywords.credits.label", false)), gblDetail, gbcDetail, new Insets(5, 5, 0, 0), 0, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
            final JTextFieldExtended creditsField = new JTextFieldExtended();
            // Ties the field to its quick list ID and field GUID through the window's quick list
            // manager.
            creditsField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), creditsField, QuickListManager.CATEGORIES_AND_KEYWORDS_CREDITS, DataManager.FID_CREDITS));
            // Registering the field under its GUID lets the DataManager load the record value into
            // it and save it back.
            dataManager.register(creditsField, DataManager.FID_CREDITS);

            LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, creditsField, gblDetail, gbcDetail, new Insets(3, 5, 0, 5), 0, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);

            // ----- Source single line editor

            LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.categoriesandkeywords.source.label", false)), gblDetail, gbcDetail, new Insets(5, 5, 0, 0), 0, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
            final JTextFieldExtended sourceField = new JTextFieldExtended();
            sourceField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), sourceField, QuickListManager.CATEGORIES_AND_KEYWORDS_SOURCE, DataManager.FID_SOURCE));
            dataManager.register(sourceField, DataManager.FID_SOURCE);
            LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, sourceField, gblDetail, gbcDetail, new Insets(3, 5, 0, 5), 0, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);

            //  ----- Copyright Notice single line editor

            LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.categoriesandkeywords.copyrightnotice.label", false)), gblDetail, gbcDetail, new Insets(5, 5, 0, 0), 0, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
            final JTextFieldExtended copyrightNoticeField = new JTextFieldExtended();
            copyrightNoticeField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), copyrightNoticeField, QuickListManager.CATEGORIES_AND_KEYWORDS_COPYRIGHT_NOTICE, DataManager.FID_COPYRIGHT));
            dataManager.register(copyrightNoticeField, DataManager.FID_COPYRIGHT);
            // A bottom inset of 5 instead of 0 leaves space before the keywords list that follows.
            LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, copyrightNoticeField, gblDetail, gbcDetail, new Insets(3, 5, 5, 5), 0, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);

            //   ----- Keywords extended list

            LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, createExtendedList(bundleHelper.getStringFromBundle("iptc.dialog.categoriesandkeywords.keywords.label", false), DataManager.FID_KEYWORDS, QuickListManager.CATEGORIES_AND_KEYWORDS_KEYWORDS_LIST), gblDetail, gbcDetail, new Insets(3, 5, 5, 5), 0, row++, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0, 1.0);


            // Rows are counted again from the top for the second column.
            row = 0;

            // ----- By-line title single line editor

            LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.categoriesandkeywords.bylinetitle.label", false)), gblDetail, gbcDetail, new Insets(5, 5, 0, 0), 1, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
            final JTextFieldExtended bylineTitleField = new JTextFieldExtended();
            bylineTitleField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), bylineTitleField, QuickListManager.CATEGORIES_AND_KEYWORDS_BYLINE_TITLE, DataManager.FID_BYLINE_TITLE));
            dataManager.register(bylineTitleField, DataManager.FID_BYLINE_TITLE);

            LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, bylineTitleField, gblDetail, gbcDetail, new Insets(3, 5, 0, 5), 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);

            // ----- Caption writer single line editor

            LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.categoriesandkeywords.captionwriter.label", false)), gblDetail, gbcDetail, new Insets(5, 5, 0, 0), 1, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
            final JTextFieldExtended captionWriterField = new JTextFieldExtended();
            captionWriterField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), captionWriterField, QuickListManager.CATEGORIES_AND_KEYWORDS_CAPTION_WRITER, DataManager.FID_CAPTION_WRITER));
            dataManager.register(captionWriterField, DataManager.FID_CAPTION_WRITER);

            LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, captionWriterField, gblDetail, gbcDetail, new Insets(3, 5, 5, 5), 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);

            // ----- IPTC Category single line editor

            LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.categoriesandkeywords.iptccategory.label", false)), gblDetail, gbcDetail, new Insets(5, 5, 0, 0), 1, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
            final JTextFieldExtended iptcCategoryField = new JTextFieldExtended();
            iptcCategoryField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), iptcCategoryField, QuickListManager.CATEGORIES_AND_KEYWORDS_IPTC_CATEGORIES, DataManager.FID_IPTC_CATEGORY));
            dataManager.register(iptcCategoryField, DataManager.FID_IPTC_CATEGORY);

            LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, iptcCategoryField, gblDetail, gbcDetail, new Insets(3, 5, 5, 5), 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);

            // ---- Supplemental Categories extended list

            LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, createExtendedList(bundleHelper.getStringFromBundle("iptc.dialog.categoriesandkeywords.supplementalcategories.label", false), DataManager.FID_SUPPLEMENTAL_CATEGORIES, QuickListManager.CATEGORIES_AND_KEYWORDS_SUPPLEMENTAL_CATEGORIES), gblDetail, gbcDetail, new Insets(3, 5, 5, 5), 1, row, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0, 1.0);

            //-----

            add(objectDetails, BorderLayout.NORTH);
	}

      /**
       * Builds one titled list editor: an edit field with an Add button on top, and below it a
       * scrollable list with a column of Add to quick list, Replace and Delete buttons. guid
       * selects both the DataManager field and its maximum length, and quickListID selects the
       * quick list that the edit field, the list and the Add to quick list button use.
       */
      private JPanel createExtendedList(String title, GUID guid, int quickListID) {
            final JPanel panel = new JPanel();
            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            panel.setLayout(gbl);

            // Buttons
            final JButton add = new JButton(bundleHelper.getStringFromBundle("iptc.dialog.list.add.label", false));
            Insets bInsets = new Insets(1, 5, 1, 5);
            add.setMargin(bInsets);

            final JButton replace = new JButton(bundleHelper.getStringFromBundle("iptc.dialog.list.replace.label", false));
            replace.setMargin(bInsets);
            // Replace, Delete and Add to quick list act on the selection, so they start disabled
            // while the list is empty and nothing is selected; the selection listener below turns
            // them on.
            replace.setEnabled(false);

            final JButton delete =new JButton(bundleHelper.getStringFromBundle("iptc.dialog.list.delete.label", false));
            delete.setMargin(bInsets);
            delete.setEnabled(false);

            final JButton addToQL = new JButton(bundleHelper.getStringFromBundle("iptc.dialog.list.addtoql.label", false));
            addToQL.setMargin(bInsets);
            addToQL.setEnabled(false);

            final JTextFieldExtended editField = new JTextFieldExtended("");
            editField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), editField, quickListID, guid));
            // The document is replaced before any document listener is attached; the listeners
            // below fetch it with getDocument, so they watch this length-limited document and not
            // the discarded default one.
            editField.setDocument(new DataManager.FixedLengthPlainDocument((Integer) DataManager.MAX_FIELD_LENGTH.get(guid)));

            LayoutHelper.setGridBagConstraintsAndAdd(panel, editField, gbl, gbc, new Insets(5, 5, 0, 0), 0, 0, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);
            LayoutHelper.setGridBagConstraintsAndAdd(panel, add, gbl, gbc, new Insets(5, 5, 0, 5), 1, 0, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 0.0, 1.0);

            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
            buttonPanel.add(addToQL);
            buttonPanel.add(Box.createVerticalStrut(5));
            buttonPanel.add(replace);
            buttonPanel.add(Box.createVerticalStrut(5));
            buttonPanel.add(delete);

            // Extended list
            final SetListModel listModel = new SetListModel(new HashSet());

            // Ten visible rows set the list's preferred height, while the scroll pane below sets
            // its own preferred size.
            final JListExtended list = new JListExtended(listModel);
            list.setVisibleRowCount(10);
            list.addMouseListener(new MouseAdapterForListChoosePicks(iptcWindow.getQuicklistManager(), list, quickListID, guid));
            // This wrapper is the object registered with the DataManager for guid and the object
            // passed to every hasChanged call in this editor.
            final MyGenericComponent genericComponentImpl = new MyGenericComponent(listModel, list, editField, dataManager);

            dataManager.register(genericComponentImpl, guid);

            JScrollPane scrollPane = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setPreferredSize(new Dimension(100, 100));
            // A zero minimum size lets GridBagLayout shrink the scroll pane when there is less
            // room than its 100 by 100 preferred size.
            scrollPane.setMinimumSize(new Dimension(0, 0));

            LayoutHelper.setGridBagConstraintsAndAdd(panel, scrollPane, gbl, gbc, new Insets(5, 5, 5, 0), 0, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 1.0, 1.0);
            LayoutHelper.setGridBagConstraintsAndAdd(panel, buttonPanel, gbl, gbc, new Insets(5, 5, 5, 5), 1, 1, 1, 1, GridBagConstraints.NONE, GridBagConstraints.SOUTHWEST, 0.0, 0.0);


            // Called only after every button is in the panel, so all of them are sized together.
            ComponentHelper.setMinimumCommonButtonSizes(panel);
            panel.setBorder(BorderFactory.createTitledBorder(title));

            // Adds the edit field text only if it is not empty, selects the new entry and scrolls
            // to it, then clears the field. Clearing the field fires removeUpdate, which disables
            // this action again until the user types.
            final Action addAction  = new AbstractAction(bundleHelper.getStringFromBundle("iptc.dialog.list.add.label", false)) {
                  public void actionPerformed(ActionEvent e) {
                        String newValue = editField.getText();
                        if (!Str.isEmpty(newValue)) {
                              listModel.addElement(newValue);
                              list.setSelectedValue(newValue, true);
                              editField.setText("");
                              dataManager.hasChanged(genericComponentImpl);
                              editField.requestFocus();
                        }
                  }
            };
            // setAction makes the button use the action's name and follow its enabled state, so
            // the document listener below controls the button through the action.
            add.setAction(addAction);

            // Register "enter" key as "add"
            editField.setAction(new AbstractAction() {
                  // Pressing Enter in the edit field runs the same add logic; the action never
                  // reads its event, so passing null is enough.
                  public void actionPerformed(ActionEvent e) {
                        addAction.actionPerformed(null);
                  }
            });
            editField.getDocument().addDocumentListener(new DocumentListener() {
                  public void changedUpdate(DocumentEvent e) {}
                  public void insertUpdate(DocumentEvent e) {
                        // Enable the add button only when the edit field has content
                        addAction.setEnabled(!Str.isEmpty(editField.getText()));
                  }
                  public void removeUpdate(DocumentEvent e) {
                        // Enable the add button only when the edit field has content
                        addAction.setEnabled(!Str.isEmpty(editField.getText()));
                  }
            });
            // Sets the initial state before any typing; the field starts empty, so Add starts
            // disabled.
            addAction.setEnabled(!Str.isEmpty(editField.getText()));

            // Replace removes the first selected entry and adds the edit text. For example, with
            // entries a and b, a selected and c typed, the list ends up with b and c, and c is
            // selected. If several entries are selected, only the one returned by getSelectedValue
            // is removed.
            replace.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                        String newValue = editField.getText();
                        if (!Str.isEmpty(newValue)) {
                              String selected = (String) list.getSelectedValue();
                              listModel.remove(selected);
                              listModel.addElement(newValue);
                              list.setSelectedValue(newValue, true);
                              editField.setText("");
                              // The model's ListDataListener below also calls hasChanged for each
                              // model event it receives, so one click can report a change more
                              // than once.
                              dataManager.hasChanged(genericComponentImpl);
                        }
                  }
            });

            // Removes every selected entry, then clears the selection, which disables the
            // selection-dependent buttons through the selection listener.
            delete.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                        Object[] selections = list.getSelectedValues();
                        for (int i = 0; i < selections.length; i++) {
                              Object selection = selections[i];
                              listModel.remove(selection);
                        }
                        list.setSelectedIndex(-1);
                        dataManager.hasChanged(genericComponentImpl);
                  }
            });

            // Copies the toString text of each selected entry into an array and hands it to the
            // quick list manager under this editor's quickListID; the selection is cleared
            // afterwards.
            addToQL.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                        Object[] selections = list.getSelectedValues();
                        if (selections != null) {
                              String[] params = new String[selections.length];
                              for (int i = 0; i < selections.length; i++) {
                                    Object selection = selections[i];
                                    params[i] = selection.toString();
                              }
                              iptcWindow.getQuicklistManager().add(quickListID, params);
                              list.setSelectedIndex(-1);
                        }
                  }
            });
            // Delete and Add to quick list need only a selection, while Replace also needs text in
            // the edit field; the same rule is repeated in checkReplaceButton for text changes.
            list.addListSelectionListener(new ListSelectionListener() {
                  public void valueChanged(ListSelectionEvent e) {
                        boolean action = false;
                        int[] selectedIndices = list.getSelectedIndices();
                        if (selectedIndices != null && selectedIndices.length > 0)
                        action = true;
                        replace.setEnabled(action && !Str.isEmpty(editField.getText()));
                        delete.setEnabled(action);
                        addToQL.setEnabled(action);
                  }
            });
            // Reports whatever events the set model fires as changes of this editor, in addition
            // to the explicit hasChanged calls in the button handlers.
            list.getModel().addListDataListener(new ListDataListener() {
                  public void contentsChanged(ListDataEvent e) {
                        dataManager.hasChanged(genericComponentImpl);
                  }
                  public void intervalAdded(ListDataEvent e) {
                        dataManager.hasChanged(genericComponentImpl);
                  }
                  public void intervalRemoved(ListDataEvent e) {
                        dataManager.hasChanged(genericComponentImpl);
                  }
            });
            // A second document listener is needed because typing can enable or disable Replace
            // without any change of selection.
            editField.getDocument().addDocumentListener(new DocumentListener() {
                  public void changedUpdate(DocumentEvent e) {}
                  public void insertUpdate(DocumentEvent e) {
                        // Enable the replace button only when an entry is selected and the edit field has content
                        checkReplaceButton(list, replace, editField);
                  }
                  public void removeUpdate(DocumentEvent e) {
                        // Enable the replace button only when an entry is selected and the edit field has content
                        checkReplaceButton(list, replace, editField);
                  }
            });
            return panel;
      }

      /**
       * Enables Replace only when at least one entry is selected and the edit field is not empty;
       * for example, a selection with an empty field leaves it disabled.
       */
      private void checkReplaceButton(JList list, JButton replace, JTextFieldExtended editField) {
            boolean action = false;
            int[] selectedIndices = list.getSelectedIndices();
            if (selectedIndices != null && selectedIndices.length > 0) {
                  action = true;
            }
            replace.setEnabled(action && !Str.isEmpty(editField.getText()));
      }


	/**
	 * Loads the bundle only for the first panel created; later instances reuse the static helper.
	 */
	private void initResources() {
		if (bundleHelper == null) {
			bundleHelper = BundleHelper.getInstance(getClass().getClassLoader());
		}
	}

	/**
	 * List based implementation of the generic component; the field value is stored as
	 * newline separated entries.
	 */
	static class MyGenericComponent implements GenericComponent {

		/**
		 * The model that the list displays; every load, edit and save of this component goes
		 * through it.
		 */
		private final SetListModel listModel;
		private final JListExtended list;
		/**
		 * Cleared and disabled by setError and turned back on by every updateContent variant.
		 */
		private JTextFieldExtended editField;
                /**
                 * Used to flag mixed values across records when several records are loaded at
                 * once.
                 */
                private DataManager dataManager;

		/**
		 * Constructor.
		 */
		public MyGenericComponent(final SetListModel listModel, final JListExtended list, final JTextFieldExtended editField, DataManager dataManager) {
			this.listModel = listModel;
			this.list = list;
			this.editField = editField;
			this.dataManager = dataManager;
		}

		/* (non-Javadoc)
		 * @see com.norridex.cumulus.c6.iptc.panels.GenericComponent#updateContent(com.norridex.cumulus.ui.RecordCollection, com.norridex.cumulus.Field)
		 */
		public void updateContent(final RecordCollection recordCollection, final Field field) {
			// Every updateContent variant first undoes what setError does (disabled list and
			// field, field-missing text, disabled colour), so a component that failed for one
			// record becomes usable again for the next.
			listModel.clear();
			list.setEnabled(true);
			list.setBackground(UIManager.getColor("List.background"));
			list.setBackgroundText("");
			editField.setEnabled(true);
			editField.setEditable(true);
			if (field.getHasValue()) {
				try {
					final String s = (String) field.getValue();
					if (!Str.isEmpty(s)) {
						// StringTokenizer drops empty tokens, so "a\n\nb" loads as the two entries
						// a and b; blank lines are not kept when the value is saved back.
						final StringTokenizer st = new StringTokenizer(s, "\n");
						while (st.hasMoreTokens()) {
							listModel.addElement(st.nextToken());
						}
					}
				}
				catch (final CumulusException e) {
					// A failed read is only logged, and the list stays empty and enabled.
					log.debug(e.getMessage(), e);
				}
			}
			list.revalidate();
			list.repaint();
		}

		/**
		 * Joins two values with one newline, returns the other part when either is empty, and adds
		 * no newline when the first already ends with one. For example, "a\nb" and "c" give
		 * "a\nb\nc", and "a\n" and "c" give "a\nc".
		 */
		private String buildString(final String partone, final String parttwo) {
			if (Str.isEmpty(partone)) {return parttwo;}
			if (Str.isEmpty(parttwo)) {return partone;}
			if (partone.endsWith("\n")) {
				return partone + parttwo;
			}
			else {
				return partone + "\n" + parttwo;
			}
		}
		
		/* (non-Javadoc)
		 * @see com.norridex.cumulus.c6.iptc.panels.GenericComponent#saveContent(com.norridex.cumulus.Field, int)
		 */
		public void saveContent(final Field field, final int saveMode) {
			// Joins the entries in the order getElements returns them, with a newline between
			// entries and none at the end, then merges the result with the stored value according
			// to saveMode.
			String foundString = null;
			final StringBuffer sb = new StringBuffer();
			final List entryList = listModel.getElements();
			final Iterator iterator = entryList.iterator();
			while (iterator.hasNext()) {
				final String s = (String) iterator.next();
				sb.append(s);
				if (iterator.hasNext()) {
					sb.append('\n');
				}
			}
			foundString = sb.toString();
			String oldValue = null;
			try {
				oldValue = field.getHasValue() ?	(String) field.getValue() :	"";
                        } catch (final CumulusException e) {
				// If the stored value cannot be read, it is treated as empty, so prepend and
				// append both store only the list content.
				log.error(e.getMessage(), e);
				oldValue = "";
			}

			// Prepend puts the list content before the stored value and append puts it after; any
			// other mode overwrites the stored value. The merge does not remove duplicates, so an
			// entry present in both ends up in the field twice.
			switch (saveMode) {
			case DataManager.REPLACE_MODE_PREPEND :
				foundString = buildString(foundString, oldValue);
				break;
			case DataManager.REPLACE_MODE_APPEND :
				foundString = buildString(oldValue, foundString);
				break;
			default:
				// keep the list content as it is
				break;
			}

			// An empty result clears the field instead of storing an empty string. For example, an
			// empty list in replace mode clears the field, while an empty list in append mode over
			// "x" keeps "x", because buildString returns the non-empty part.
			if (Str.isEmpty(foundString)) {
				field.clearValue();
			}
			else {
				field.setValue(foundString);
			}
		}

		/* (non-Javadoc)
		 * @see com.norridex.cumulus.c6.iptc.panels.GenericComponent#updateContent(com.norridex.cumulus.ui.RecordCollection, com.norridex.cumulus.c6.iptc.panels.DataManager.FieldValueCache, com.norridex.cumulus.GUID)
		 */
		public void updateContent(final RecordCollection recordCollection, final DataManager.FieldValueCache fieldValueCache, final GUID guid) {
			// Shows the entries only when every record holds the same entries in the same order;
			// the first record's token list is the reference. As soon as one record differs, the
			// field is marked as having multiple values, the list is left empty with a note on its
			// background, and the method returns.
			listModel.clear();
			list.setEnabled(true);
			list.setBackground(UIManager.getColor("List.background"));
			list.setBackgroundText("");
			editField.setEnabled(true);
			editField.setEditable(true);
			Vector result = null;
			// With zero records the loop does not run, result stays null, and the list is left
			// empty and enabled.
			final int counter = fieldValueCache.countRecords();
			for (int i = 0; i < counter; i++) {
				try {
					final Field f = fieldValueCache.getField(i, guid);
					if (f.getHasValue()) {
						try {
							final String s = (String) f.getValue();
							if (!Str.isEmpty(s)) {
								final Vector tmp = new Vector();
								final StringTokenizer st = new StringTokenizer(s, "\n");
								while (st.hasMoreTokens()) {
									tmp.addElement(st.nextToken());
								}
								// result is set only from record 0. If record 0 has no value or an
								// empty value, result stays null, and any later record with
								// content is then treated as a mismatch.
								if (i == 0) {
									result = tmp;
								}
								// Vector.equals compares element by element in order, so "a\nb"
								// and "b\na" count as different values.
								if (result == null || !result.equals(tmp)) {
                                                                            dataManager.registerMultipleValueField(guid);
                                                                            list.setBackgroundText(bundleHelper.getStringFromBundle("iptc.dialog.multiple.values.label"));
                                                                            list.revalidate();
                                                                            list.repaint();
									return;
								}
							}
							else {
								// An empty value counts as a mismatch only when record 0 had
								// content; records that are all empty stay in agreement.
								if (result != null) {
                                                                    dataManager.registerMultipleValueField(guid);
                                                                    list.setBackgroundText(bundleHelper.getStringFromBundle("iptc.dialog.multiple.values.label"));
                                                                    list.revalidate();
                                                                    list.repaint();
									return;
								}
							}
						}
						catch (final CumulusException e) {
							// A value that cannot be read is treated like a differing value, not
							// like a missing field.
							dataManager.registerMultipleValueField(guid);
                                                	log.debug(e.getMessage(), e);
							list.setBackgroundText(bundleHelper.getStringFromBundle("iptc.dialog.multiple.values.label"));
							list.revalidate();
							list.repaint();
							return;
						}
					}
					else {
						// A record with no value differs from a first record that had content, the
						// same as an empty string does.
						if (result != null) {
                                                    dataManager.registerMultipleValueField(guid);
                                                    list.setBackgroundText(bundleHelper.getStringFromBundle("iptc.dialog.multiple.values.label"));
                                                    list.revalidate();
                                                    list.repaint();
                                                    return;
						}
					}
				}
				catch (final CumulusException e) {
					// A field that cannot be fetched for a record shows the error state, but the
					// loop goes on with the remaining records, and a later mismatch can still
					// register multiple values.
					log.debug(e.getMessage(), e);
					setError();
				}
			}
			// Reached only when no mismatch was found, so the shared entries of all records are
			// added in one call.
			if (result != null) {
				listModel.addElements(result);
			}
			list.revalidate();
			list.repaint();
		}

		/* (non-Javadoc)
		 * @see com.norridex.cumulus.c6.iptc.panels.GenericComponent#setError()
		 */
		public void setError() {
			// Clears and locks the edit field and shows a field-missing note with the disabled
			// background colour; the next call to any updateContent variant reverses this.
			editField.setText("");
			editField.setEnabled(false);
			editField.setEditable(false);
			list.setBackgroundText(bundleHelper.getStringFromBundle("iptc.dialog.fieldmissing.label"));
			list.setEnabled(false);
			list.setBackground(UIManager.getColor("ComboBox.disabledBackground"));
		}

		/* (non-Javadoc)
		 * @see com.norridex.cumulus.c6.iptc.panels.GenericComponent#updateContent(java.lang.Object)
		 */
		public void updateContent(final Object value) {
			// Loads a plain value with the same newline splitting as the field-based variant; the
			// cast means that a non-String value throws ClassCastException, while null simply
			// leaves the list empty.
			listModel.clear();
			list.setEnabled(true);
			list.setBackground(UIManager.getColor("List.background"));
			list.setBackgroundText("");
			editField.setEnabled(true);
			editField.setEditable(true);
			if (value != null) {
				final String s = (String) value;
				if (!Str.isEmpty(s)) {
					final StringTokenizer st = new StringTokenizer(s, "\n");
					while (st.hasMoreTokens()) {
						listModel.addElement(st.nextToken());
					}
				}
			}
			list.revalidate();
			list.repaint();
		}
	}

}
