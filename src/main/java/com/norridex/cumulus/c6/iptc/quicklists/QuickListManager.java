/*
 * Keeps per-field lists of reusable text entries, offers them through popup menus, and loads and
 * saves them through the session's preferences pack. Each list is a Collator-sorted set in the
 * registry map under an integer field key. The same key names the list's item in the pack, where
 * the list is stored as a serialized ArrayList of Strings. The popup menus pass that same set
 * object to the add-to-list action and to the editor, so their changes go straight into the
 * registry, and saveQuickLists must be called to persist them. exportData and importData use the
 * same encoding through a separate record pack.
 */
package com.norridex.cumulus.c6.iptc.quicklists;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.obj.Str;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.c6.iptc.panels.DataManager;
import com.norridex.cumulus.modules.RegistryManager;
import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistry;
import com.norridex.cumulus.utils.JPack;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

public class QuickListManager
{

	private static final Logger log = Logging.getLogger(QuickListManager.class);

	/**
	 * Maps Integer field key to a Collator-ordered Set of String. It stays null until initialize()
	 * runs, and the getPopupMenu, add, import and export methods call initialize() lazily.
	 */
	private Map registry = null;

	/**
	 * Field keys for the registry and for items in the preferences pack; getPopupMenu and add
	 * accept any int, not only these.
	 */
	public static final int DATE_AND_STATUS_CITY = 1;
	public static final int DATE_AND_STATUS_PROVINCE_STATE = 2;
	public static final int DATE_AND_STATUS_COUNTRY_CODE = 3;
	public static final int DATE_AND_STATUS_COUNTRY = 4;
	public static final int DATE_AND_STATUS_ORG_TRANS_REF = 5;
	public static final int DATE_AND_STATUS_ORIGINATING_PROGRAM = 6;
	public static final int DATE_AND_STATUS_PROGRAM_VERSION = 7;
	public static final int DATE_AND_STATUS_FIXTURE_ID = 8;
	public static final int DATE_AND_STATUS_SERVICE_ID = 9;
	public static final int DATE_AND_STATUS_EDIT_STATUS = 10;
	public static final int DATE_AND_STATUS_URGENCY = 11;
	public static final int DATE_AND_STATUS_OBJECT_CYCLE = 12;
	public static final int DATE_AND_STATUS_REFERENCE_SERVICE = 13;
	public static final int DATE_AND_STATUS_REFERENCE_NUMBER = 14;
	public static final int CATEGORIES_AND_KEYWORDS_CREDITS = 15;
	public static final int CATEGORIES_AND_KEYWORDS_SOURCE = 16;
	public static final int CATEGORIES_AND_KEYWORDS_COPYRIGHT_NOTICE = 17;
	public static final int CATEGORIES_AND_KEYWORDS_BYLINE_TITLE = 18;
	public static final int CATEGORIES_AND_KEYWORDS_CAPTION_WRITER = 19;
	public static final int CATEGORIES_AND_KEYWORDS_IPTC_CATEGORIES = 20;
	public static final int CAPTION_OBJECT_NAME = 21;
	public static final int CAPTION_HEADLINE = 22;
	public static final int CAPTION_BYLINE = 23;
	public static final int CAPTION_TEXTAREA_INSTRUCTIONS = 24;
	public static final int CATEGORIES_AND_KEYWORDS_KEYWORDS_LIST = 25;
	public static final int CATEGORIES_AND_KEYWORDS_SUPPLEMENTAL_CATEGORIES = 26;
	public static final int CAPTION_CAPTION = 27;

	/**
	 * Supplies the Cumulus session whose preferences are read and written.
	 */
	private DataManager dataManager;
	private BundleHelper bundleHelper;

	public QuickListManager(DataManager dataManager)
	{
		this.dataManager = dataManager;
		bundleHelper = BundleHelper.getInstance(getClass().getClassLoader());
	}

	/**
	 * Returns a Menu of all entries for the specified field in a popup menu.
	 */
	public JPopupMenu getPopupMenu(int key, final JTextComponent field, final GUID guid)
	{
		if (registry == null)
		{
			initialize();
		}
		// A key with no list yet gets an empty one stored in the registry, so entries later added
		// through this menu's actions are kept.
		Integer keyObj = new Integer(key);
		Set /* <String> */ dataList = (Set) registry.get(keyObj);
		if (dataList == null)
		{
			dataList = new TreeSet(Collator.getInstance());
			registry.put(keyObj, dataList);
		}
		// Null when the field has no length limit, in which case a chosen entry is set without
		// truncation.
		final Integer maxLength = (Integer) DataManager.MAX_FIELD_LENGTH.get(guid);

		JPopupMenu popupMenu = new JPopupMenu();
		final String[] data = (String[]) dataList.toArray(new String[] {});
		int size = data.length;
		int idx = 0;
		// More than ten entries are split into submenus of ten, each titled by prefixes of its
		// first and last entry. Example: if entry 9 is "Berlin" and entry 10 is "Bern", findDiff
		// returns 3, so the first submenu title ends "Berl" and the next one starts "Bern".
		if (size > 10)
		{
			// Prefix length minus one. The first title starts with three characters, and each
			// later start reuses the length found for the previous group's end, so the two sides
			// of a boundary differ.
			int lastDiff = 2;
			while (size > idx)
			{
				String start = extractContent(data, idx, lastDiff + 1);
				String end;
				// The last group has no following entry to compare with, so its end reuses the
				// current prefix length.
				if (idx + 10 >= size)
				{
					end = extractContent(data, size - 1, lastDiff + 1);
				}
				else
				{
					lastDiff = findDiff(data, idx + 9, idx + 10);
					end = extractContent(data, idx + 9, lastDiff + 1);
				}
				String text = start + "..." + end;

				JMenu jMenu = new JMenu(text);
				for (int i = idx; ((i < idx + 10) && (i < size)); i++)
				{
					final String item = data[i];
					String label;
					// Only the menu label is cut to 64 characters; the click handler still uses
					// the full entry.
					if (item.length() > 64)
					{
						label = item.substring(0, 64) + "...";
					}
					else
					{
						label = item;
					}
					JMenuItem menuItem = new JMenuItem(label);
					menuItem.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							String toSet = item;
							// The chosen entry is cut to the field's maximum length and then
							// replaces the field's whole text.
							if (maxLength != null)
							{
								int ml = maxLength.intValue();
								if (toSet.length() > ml)
								{
									toSet = toSet.substring(0, ml);
								}
							}
							field.setText(toSet);
						}
					});

					jMenu.add(menuItem);
				}

				popupMenu.add(jMenu);
				idx += 10;
			}
		}
		else
		{
			for (int i = 0; i < data.length; i++)
			{
				final String item = data[i];
				String label;
				if (item.length() > 64)
				{
					label = item.substring(0, 64) + "...";
				}
				else
				{
					label = item;
				}
				JMenuItem menuItem = new JMenuItem(label);
				menuItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						String toSet = item;
						if (maxLength != null)
						{
							int ml = maxLength.intValue();
							if (toSet.length() > ml)
							{
								toSet = toSet.substring(0, ml);
							}
						}
						field.setText(toSet);
					}
				});

				popupMenu.add(menuItem);
			}
		}

		// The separator is added only when there are entries above it.
		if (popupMenu.getSubElements().length > 0)
		{
			popupMenu.addSeparator();
		}

		// The add item is offered only if the field had text when the menu was built; the handler
		// reads the text again at click time and does nothing if it has since been emptied.
		if (!Str.isEmpty(field.getText()))
		{
			JMenuItem addToList = new JMenuItem(bundleHelper.getStringFromBundle(
					"iptc.dialog.quicklist.menu.addto.label", false));
			final Set targetList = dataList;
			addToList.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					String text = field.getText();
					if (!Str.isEmpty(text))
					{
						// Adds to the registry's set itself; a value the collator rates equal to
						// an existing entry is not added twice.
						targetList.add(text);
					}
				}
			});
			popupMenu.add(addToList);
		}


		JMenuItem editList = new JMenuItem(bundleHelper.getStringFromBundle(
				"iptc.dialog.quicklist.menu.edit.label", false));
		editList.addActionListener(new EditorActionListener(dataList, bundleHelper, maxLength));
		popupMenu.add(editList);

		return popupMenu;
	}

	/**
	 * Returns a Menu of all entries for the specified field in a popup menu.
	 */
	public JPopupMenu getPopupMenu(int key, final JList field, final GUID guid)
	{
		if (registry == null)
		{
			initialize();
		}
		Integer keyObj = new Integer(key);
		Set /* <String> */ dataList = (Set) registry.get(keyObj);
		if (dataList == null)
		{
			dataList = new TreeSet(Collator.getInstance());
			registry.put(keyObj, dataList);
		}
		final Integer maxLength = (Integer) DataManager.MAX_FIELD_LENGTH.get(guid);

		JPopupMenu popupMenu = new JPopupMenu();
		final String[] data = (String[]) dataList.toArray(new String[] {});
		int size = data.length;
		int idx = 0;
		if (size > 10)
		{
			int lastDiff = 2;
			while (size > idx)
			{
				String start = extractContent(data, idx, lastDiff + 1);
				String end;
				if (idx + 10 >= size)
				{
					end = extractContent(data, size - 1, lastDiff + 1);
				}
				else
				{
					lastDiff = findDiff(data, idx + 9, idx + 10);
					end = extractContent(data, idx + 9, lastDiff + 1);
				}
				String text = start + "..." + end;

				JMenu jMenu = new JMenu(text);
				for (int i = idx; ((i < idx + 10) && (i < size)); i++)
				{
					final String item = data[i];
					// Unlike the text-field menu, labels here are not shortened.
					JMenuItem menuItem = new JMenuItem(item);
					menuItem.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
							// The chosen entry, cut to the maximum length, is added to the list's
							// model rather than replacing a value, so the list must use a
							// SetListModel.
							String toSet = item;
							if (maxLength != null)
							{
								int ml = maxLength.intValue();
								if (toSet.length() > ml)
								{
									toSet = toSet.substring(0, ml);
								}
							}
							((SetListModel) field.getModel()).addElement(toSet);
						}
					});

					jMenu.add(menuItem);
				}

				popupMenu.add(jMenu);
				idx += 10;
			}
		}
		else
		{
			for (int i = 0; i < data.length; i++)
			{
				final String item = data[i];
				JMenuItem menuItem = new JMenuItem(item);
				menuItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						String toSet = item;
						if (maxLength != null)
						{
							int ml = maxLength.intValue();
							if (toSet.length() > ml)
							{
								toSet = toSet.substring(0, ml);
							}
						}
						((SetListModel) field.getModel()).addElement(toSet);
					}
				});

				popupMenu.add(menuItem);
			}
		}

		if (popupMenu.getSubElements().length > 0)
		{
			popupMenu.addSeparator();
		}

		// Lists get no add-to-list item, only the editor.
		JMenuItem editList = new JMenuItem(bundleHelper.getStringFromBundle(
				"iptc.dialog.quicklist.menu.edit.label", false));
		editList.addActionListener(new EditorActionListener(dataList, bundleHelper, maxLength));
		popupMenu.add(editList);

		return popupMenu;
	}

	/**
	 * Loads the quick lists from the preferences.
	 */
	public void initialize()
	{
		// Any lists already in memory are discarded, including unsaved changes. If reading fails,
		// the lists read before the failure remain and the error is only logged.
		registry = new HashMap();
		try
		{
			GeneralEJPRegistry generalEJPRegistry = RegistryManager.getInstance()
					.getGeneralEJPRegistry();
			JPack data = generalEJPRegistry.getPreferencesAsJPack(dataManager.getCumulusSession(),
					"com.norridex.cumulus.ejp.iptceditor");
			readCoreData(data);
		}
		catch (Throwable e)
		{
			log.error(e.getMessage(), e);
		}
		if (registry == null)
		{
			registry = new HashMap();
		}
	}

	/**
	 * Each byte item of the pack becomes the list for its item key and replaces any list already
	 * held under that key, so an import overwrites per key rather than merging. An item that fails
	 * to decode is logged and skipped, and the remaining items are still read.
	 */
	private void readCoreData(JPack data)
	{
		int counter = data.countItems();
		for (int i = 0; i < counter; i++)
		{
			try
			{
				int dataKey = data.getIndKey(i);
				byte[] coreData = data.getItemData(dataKey, Pack.PACK_TYPE_BYTE);
				if (coreData != null)
				{
					ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(coreData))
					{
						protected Class resolveClass(ObjectStreamClass desc) throws IOException,
								ClassNotFoundException
						{
							String name = desc.getName();
							// Only ArrayList and String may appear in the stream, which matches
							// what writeCoreData writes; any other class makes readObject fail for
							// that item.
							if (!ArrayList.class.getName().equals(name)
									&& !String.class.getName().equals(name))
							{
								throw new InvalidClassException(name, "Unexpected class in quick list data");
							}
							return super.resolveClass(desc);
						}
					};
					Collection /* <String> */ values = (Collection) ois.readObject();
					ois.close();					
					// Values are sorted again with the collator, and entries it rates equal
					// collapse to one.
					Set /* <String> */ newData = new TreeSet(Collator.getInstance());
					newData.addAll(values);
					registry.put(new Integer(dataKey), newData);
				}
			}
			catch (Throwable e)
			{
				log.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Write the Quicklists to the Preferences
	 */
	public void saveQuickLists()
	{
		// Nothing is written if the lists were never loaded.
		if (registry != null)
		{
			CumulusSession cumulusSession = dataManager.getCumulusSession();
			GeneralEJPRegistry generalEJPRegistry = RegistryManager.getInstance()
					.getGeneralEJPRegistry();
			// Writing into the stored pack keeps its other items, including keys not present in
			// the registry.
			JPack data = generalEJPRegistry.getPreferencesAsJPack(cumulusSession,
					"com.norridex.cumulus.ejp.iptceditor");
			writeCoreData(data);
			generalEJPRegistry.setPreferences(cumulusSession, "com.norridex.cumulus.ejp.iptceditor", data);
		}
	}

	public byte[] exportData()
	{
		if (registry == null)
		{
			initialize();
		}
		// A fresh pack holds only the non-empty lists.
		JPack pack = JPack.newRecordPack();
		writeCoreData(pack);
		return pack.getData();
	}

	public void importData(byte[] data) throws CumulusException
	{
		JPack pack = JPack.newRecordPack();
		// The data is parsed before the registry is loaded, so a parsing exception leaves the
		// lists unchanged.
		pack.initializeFromData(data);
		if (registry == null)
		{
			initialize();
		}
		readCoreData(pack);
	}

	/**
	 * An empty list deletes its key's item from the pack instead of writing an empty one, which
	 * matters when writing into the stored preferences pack. Each list is written as an ArrayList
	 * copy, so readCoreData's class check accepts it. A failure on one entry does not stop the
	 * others.
	 */
	private void writeCoreData(JPack data)
	{
		for (Iterator iterator = registry.entrySet().iterator(); iterator.hasNext();)
		{
			try
			{
				Map.Entry entry = (Map.Entry) iterator.next();
				Integer key = (Integer) entry.getKey();
				Set /* <String> */ value = (Set) entry.getValue();
				if (!value.isEmpty())
				{
					ByteArrayOutputStream byteout = new ByteArrayOutputStream();
					ObjectOutputStream oos = new ObjectOutputStream(byteout);
					oos.writeObject(new ArrayList(value));
					oos.flush();
					oos.close();
					byte[] coreData = byteout.toByteArray();
					data.putItemData(key.intValue(), Pack.PACK_TYPE_BYTE, coreData);
				}
				else
				{
					if (data.hasItem(key.intValue()))
					{
						data.deleteItem(key.intValue());
					}
				}
			}
			catch (Throwable e)
			{
			}
		}
	}

	/**
	 * Returns at most endIdx leading characters of data[idx]; for example, endIdx 3 turns
	 * "Hamburg" into "Ham" and leaves "Ulm" whole.
	 */
	private String extractContent(String data[], int idx, int endIdx)
	{
		if (data[idx].length() > endIdx)
		{
			return data[idx].substring(0, endIdx);
		}
		else
		{
			return data[idx];
		}
	}

	/**
	 * Returns the index of the first character where the two entries differ, capped at one less
	 * than the shorter length. For "Paris" and "Perth" it returns 1. For "Berlin" and "Bern" it
	 * stops at 3 because "Bern" has no character after index 3.
	 */
	private int findDiff(String data[], int firstIndex, int secondIndex)
	{
		int result = -1;
		char[] first = data[firstIndex].toCharArray();
		char[] second = data[secondIndex].toCharArray();
		do
		{
			result++;
		}
		while ((first.length > result + 1) && (second.length > result + 1)
				&& (first[result] == second[result]));
		return result;
	}

	/**
	 * Creates and stores the list of a key that has none yet, as getPopupMenu does. Null or empty
	 * arrays are ignored.
	 */
	public void add(int key, String[] values)
	{
		if (registry == null)
		{
			initialize();
		}
		Set dataList = (Set) registry.get(new Integer(key));
		if (dataList == null)
		{
			dataList = new TreeSet(Collator.getInstance());
			registry.put(new Integer(key), dataList);
		}
		if ((values != null) && (values.length > 0))
		{
			dataList.addAll(Arrays.asList(values));
		}
	}

	/**
	 * Opens the editor on the shared set and, if it ends with OK, replaces the set's contents in
	 * place, so the registry and the menus see the edited entries; otherwise the set is left
	 * unchanged.
	 */
	private static class EditorActionListener implements ActionListener
	{
		private final Set dataList;
		private BundleHelper bundleHelper;
		private Integer maxLength;

		public EditorActionListener(Set dataList, BundleHelper bundleHelper, Integer maxLength)
		{
			this.dataList = dataList;
			this.bundleHelper = bundleHelper;
			this.maxLength = maxLength;
		}

		public void actionPerformed(ActionEvent e)
		{
			QuickListEditor qle = new QuickListEditor(null, bundleHelper.getStringFromBundle(
							"iptc.dialog.quicklist.editor.title.label", false), true, dataList,
							maxLength);
			qle.showDialogAndKeepMinimumSize(new Dimension(300, 200));
			if (qle.isDoneWithOk())
			{
				Set entries = qle.getEntries();
				dataList.clear();
				dataList.addAll(entries);
			}
		}
	}
}
