package com.norridex.cumulus.c6.iptc.panels;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.helper.LayoutHelper;
import com.norridex.common.utils.ui.swing.widgets.backgroundlabel.JComboBoxExtended;
import com.norridex.common.utils.ui.swing.widgets.backgroundlabel.JTextFieldExtended;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.Field;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiCatalogCollection;
import com.norridex.cumulus.StringEnum;
import com.norridex.cumulus.StringEnumList;
import com.norridex.cumulus.c6.iptc.IPTCWindow;
import com.norridex.cumulus.c6.iptc.quicklists.QuickListManager;
import com.norridex.cumulus.c6.iptc.widgets.DateChooser;
import com.norridex.cumulus.ui.RecordCollection;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.apache.log4j.Logger;

/**
 * This is the panel which displays the "Date and Status" tab in the IPTC window.
 */
public class DateAndStatus extends JPanel {
	private static final Logger log = Logging.getLogger(DateAndStatus.class);
	
	/**
	 * Must be set here at class load, because the static block below builds its menu texts with it
	 * before any constructor runs.
	 */
	private static BundleHelper bundleHelper = BundleHelper.getInstance(DateAndStatus.class.getClassLoader());
  /**
   * Date picks for past dates: today, yesterday and two days ago
   */
	private static List dateChangerTodayYesterTwoDaysAgo = null;
  /**
   * Date picks for future dates: today up to two weeks from today
   */
	private static List dateChangerTodayTwoWeeks = null;
  /**
   * The IPTC window, used to get the quicklist manager for the key pick
   * mouse adapters
   */
	private IPTCWindow iptcWindow;
  /**
   * The data manager all fields of this panel are registered with
   */
	private DataManager dataManager;

	static {
		// Shared by every instance. The texts are resolved once, at class load, and list order is
		// menu order. The numbers are day offsets from today: 0 is today, -1 is yesterday, -2 is
		// two days ago.
		dateChangerTodayYesterTwoDaysAgo = new ArrayList(3);
		dateChangerTodayYesterTwoDaysAgo.add(new DateChangerDescriptor(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.today.label" , false), 0));
		dateChangerTodayYesterTwoDaysAgo.add(new DateChangerDescriptor(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.yesterday.label" , false), -1));
		dateChangerTodayYesterTwoDaysAgo.add(new DateChangerDescriptor(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.twodaysago.label" , false),
				-2));

		// Future picks for the release date: 0, 1, 2, 3, 7 and 14 days ahead, in menu order.
		dateChangerTodayTwoWeeks = new ArrayList(6);
		dateChangerTodayTwoWeeks.add(new DateChangerDescriptor(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.today.label" , false), 0));
		dateChangerTodayTwoWeeks.add(new DateChangerDescriptor(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.tomorrow.label" , false), 1));
		dateChangerTodayTwoWeeks.add(new DateChangerDescriptor(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.twodaysfromtoday.label" , false), 2));
		dateChangerTodayTwoWeeks.add(new DateChangerDescriptor(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.threedaysfromtoday.label" , false), 3));
		dateChangerTodayTwoWeeks.add(new DateChangerDescriptor(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.oneweekfromtoday.label" , false), 7));
		dateChangerTodayTwoWeeks.add(new DateChangerDescriptor(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.twoweeksfromtoday.label" , false), 14));
	}
  /**
   * Create the panel and all its fields
   *
   * @param iptcWindow The iptcWindow, providing the data manager and the quicklist manager
   *
   */
	public DateAndStatus(IPTCWindow iptcWindow) {
	  super();
	  this.iptcWindow = iptcWindow;
	  this.dataManager = iptcWindow.getDataManager();
      // Must run before initComponents, which looks up every label through bundleHelper.
      initResources();
      initComponents();
	}
  /**
   * Add all objects to the panel to display and show the required fields
   */
	private void initComponents() {
		setLayout(new BorderLayout());

		JPanel objectDetails = new JPanel();

		GridBagLayout gblDetail = new GridBagLayout();
		GridBagConstraints gbcDetail = new GridBagConstraints();

		objectDetails.setLayout(gblDetail);

		// Each pair is placed at x 0 then x 1. The post-increment on the second call of a pair
		// moves the next pair one row down, giving two columns over two rows.
		int row = 0;

		// Date/Time Stuff:
		LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, createDateAndTimePanel(), gblDetail, gbcDetail, new Insets(0, 0, 0, 0), 0, row, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 1.0);

		// Location:
		LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, createLocationPanel(), gblDetail, gbcDetail, new Insets(0, 0, 0, 0), 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 1.0);

		// Status:
		LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, createStatusPanel(), gblDetail, gbcDetail, new Insets(0, 0, 0, 0), 0, row, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 1.0);

		// reference/Source:
		LayoutHelper.setGridBagConstraintsAndAdd(objectDetails, createReferencePanel(), gblDetail, gbcDetail, new Insets(0, 0, 0, 0), 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 1.0, 1.0);

		add(objectDetails, BorderLayout.NORTH);
	}
  /**
   * Create the upper panel with all date and time related fields we know of
   *
   * @return The panel, filled with all date and time related fields
   */
	private JPanel createDateAndTimePanel() {
		JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		
		panel.setLayout(gbl);

		int row = 0;

		// Zeile 1: Labels

		Insets labelInsets = new Insets(2,5,0,0);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.iptcdatecreated.label" , false)), gbl, gbc, labelInsets, 0, row, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.iptctimecreated.label" , false)), gbl, gbc, labelInsets, 1, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);

		// Zeile 2: Textfelder

		Insets fieldInsets = new Insets(2, 5, 0, 5);

		// Dates are shown in the default-locale date format.
		DateChooser iptcDateCreated = new DateChooser(DateFormat.getDateInstance());
		// Creation date gets the past picks (today back to two days ago). Release date further
		// down gets the future picks.
		iptcDateCreated.addMouseListener(new MouseAdapterForDateChoosePicks(iptcDateCreated, dateChangerTodayYesterTwoDaysAgo));
		dataManager.register(iptcDateCreated, DataManager.FID_IPTC_DATE_CREATED);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, iptcDateCreated, gbl, gbc, fieldInsets, 0, row, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);

		JTextFieldExtended iptcTimeCreated = new JTextFieldExtended();
		iptcTimeCreated.addMouseListener(new MouseAdapterForTimeChoosePicks(iptcTimeCreated));
		dataManager.register(iptcTimeCreated, DataManager.FID_IPTC_TIME_CREATED);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, iptcTimeCreated, gbl, gbc, fieldInsets, 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);


		// Zeile 3: Labels

		LayoutHelper.setGridBagConstraintsAndAdd(panel, new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.releasedate.label" , false)), gbl, gbc, labelInsets, 0, row, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.releasetime.label" , false)), gbl, gbc, labelInsets, 1, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);

		// Zeile 4: Textfelder

		DateChooser iptcReleaseDate = new DateChooser(DateFormat.getDateInstance());
		iptcReleaseDate.addMouseListener(new MouseAdapterForDateChoosePicks(iptcReleaseDate, dateChangerTodayTwoWeeks));
		dataManager.register(iptcReleaseDate, DataManager.FID_RELEASE_DATE);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, iptcReleaseDate, gbl, gbc, fieldInsets, 0, row, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);

		JTextFieldExtended iptcReleaseTime = new JTextFieldExtended();
		iptcReleaseTime.addMouseListener(new MouseAdapterForTimeChoosePicks(iptcReleaseTime));
		dataManager.register(iptcReleaseTime, DataManager.FID_RELEASE_TIME);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, iptcReleaseTime, gbl, gbc, fieldInsets, 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);

		// Zeile 5: Labels

		LayoutHelper.setGridBagConstraintsAndAdd(panel, new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.datesent.label" , false)), gbl, gbc, labelInsets, 0, row, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.timesent.label" , false)), gbl, gbc, labelInsets, 1, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);

		// Zeile 6: Textfelder

		Insets bottomFieldInsets = new Insets(2, 5, 5, 5);
		DateChooser iptcDateSent = new DateChooser(DateFormat.getDateInstance());
		iptcDateSent.addMouseListener(new MouseAdapterForDateChoosePicks(iptcDateSent, dateChangerTodayYesterTwoDaysAgo));
		dataManager.register(iptcDateSent, DataManager.FID_DATE_SENT);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, iptcDateSent, gbl, gbc, bottomFieldInsets, 0, row, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);

		JTextFieldExtended iptcTimeSent = new JTextFieldExtended();
		iptcTimeSent.addMouseListener(new MouseAdapterForTimeChoosePicks(iptcTimeSent));
		dataManager.register(iptcTimeSent, DataManager.FID_TIME_SENT);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, iptcTimeSent, gbl, gbc, bottomFieldInsets, 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);

		panel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.dateandtime.label" , false)));

		return panel;
	}
  /**
   * Create the panel for all location related fields which are add info
   * about the location
   *
   * @return The panel with all fields filled in
   */
	private JPanel createLocationPanel() {
		JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		
		panel.setLayout(gbl);

		int row = 0;

		// Zeile 1: Labels

		Insets labelInsets = new Insets(2, 5, 0, 0);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.city.label" , false)), gbl, gbc, labelInsets, 0, row, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.provinceslashstate.label" , false)), gbl, gbc, labelInsets, 1, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);

		// Zeile 2: Textfelder

		Insets fieldInsets = new Insets(2, 5, 0, 5);
		JTextFieldExtended cityField = new JTextFieldExtended();
		cityField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), cityField, QuickListManager.DATE_AND_STATUS_CITY, DataManager.FID_CITY));
		dataManager.register(cityField, DataManager.FID_CITY);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, cityField, gbl, gbc, fieldInsets, 0, row, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);

		JTextFieldExtended provinceStateField = new JTextFieldExtended();
		provinceStateField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), provinceStateField, QuickListManager.DATE_AND_STATUS_PROVINCE_STATE, DataManager.FID_PROVINCE_STATE));
		dataManager.register(provinceStateField, DataManager.FID_PROVINCE_STATE);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, provinceStateField, gbl, gbc, fieldInsets, 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);

		// Zeile 3: Labels

		LayoutHelper.setGridBagConstraintsAndAdd(panel, new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.countrycode.label" , false)), gbl, gbc, labelInsets, 0, row, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.country.label" , false)), gbl, gbc, labelInsets, 1, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);

		// Zeile 4: Textfelder

		JTextFieldExtended countryCodeField = new JTextFieldExtended();
		countryCodeField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), countryCodeField, QuickListManager.DATE_AND_STATUS_COUNTRY_CODE, DataManager.FID_COUNTRY_CODE));
		dataManager.register(countryCodeField, DataManager.FID_COUNTRY_CODE);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, countryCodeField, gbl, gbc, fieldInsets, 0, row, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);

		JTextFieldExtended countryField = new JTextFieldExtended();
		countryField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), countryField, QuickListManager.DATE_AND_STATUS_COUNTRY, DataManager.FID_COUNTRY));
		dataManager.register(countryField, DataManager.FID_COUNTRY);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, countryField, gbl, gbc, fieldInsets, 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);

		// Zeile 5: Labels

		LayoutHelper.setGridBagConstraintsAndAdd(panel, new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.orgtransref.label" , false)), gbl, gbc, labelInsets, 0, row++, 2, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);

		// Zeile 6: Textfelder

		Insets bottomFieldInsets = new Insets(2, 5, 5, 5);
		JTextFieldExtended orgTransRefField = new JTextFieldExtended();
		orgTransRefField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), orgTransRefField, QuickListManager.DATE_AND_STATUS_ORG_TRANS_REF, DataManager.FID_ORIGINAL_TRANSMISSION_REFERENCE));
		dataManager.register(orgTransRefField, DataManager.FID_ORIGINAL_TRANSMISSION_REFERENCE);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, orgTransRefField, gbl, gbc, bottomFieldInsets, 0, row++, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);

		panel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.location.label" , false)));

		return panel;
	}
  /**
   * Create the panel with all status fields
   *
   * @return The panel with all fields filled in
   */
	private JPanel createStatusPanel() {
		JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		
		panel.setLayout(gbl);

		int row = 0;

		// Zeile 1: Labels

		Insets labelInsets = new Insets(2, 5, 0, 0);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.editstatus.label" , false)), gbl, gbc, labelInsets, 0, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);

		// Zeile 2: Textfelder

		Insets fieldInsets = new Insets(2, 5, 0, 5);
		JTextFieldExtended editStatusField = new JTextFieldExtended();
		editStatusField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), editStatusField, QuickListManager.DATE_AND_STATUS_EDIT_STATUS, DataManager.FID_EDIT_STATUS));
		dataManager.register(editStatusField, DataManager.FID_EDIT_STATUS);
		// The edit status field spans both columns.
		LayoutHelper.setGridBagConstraintsAndAdd(panel, editStatusField, gbl, gbc, fieldInsets, 0, row++, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);

		// Zeile 3: Labels

		LayoutHelper.setGridBagConstraintsAndAdd(panel, new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.urgency.label" , false)), gbl, gbc, labelInsets, 0, row, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.objectcycle.label" , false)), gbl, gbc, labelInsets, 1, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);

		// Zeile 4: Comboboxen

		Insets bottomFieldInsets = new Insets(2, 5, 5, 5);
		// urgency:		
		final MyComboBoxModel urgencyModel = new MyComboBoxModel();
		final JComboBoxExtended urgencyBox = new JComboBoxExtended(urgencyModel);	
		final ComboBoxComponent urgencyComponent = new ComboBoxComponent(urgencyBox, urgencyModel, DataManager.FID_URGENCY);
		dataManager.register(urgencyComponent, DataManager.FID_URGENCY);		
		// Only SELECTED is reported, so a selection change counts once and not again for the
		// DESELECTED event. Programmatic selection in the updateContent methods fires this
		// listener as well.
		urgencyBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					dataManager.hasChanged(urgencyComponent);
				}
			}
		});
		LayoutHelper.setGridBagConstraintsAndAdd(panel, urgencyBox, gbl, gbc, bottomFieldInsets, 0, row, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);

		// ObjectCycle:
		final MyComboBoxModel objectCycleModel = new MyComboBoxModel();
		final JComboBoxExtended objectCycleBox = new JComboBoxExtended(objectCycleModel);
		final ComboBoxComponent objectCycleComponent = new ComboBoxComponent(objectCycleBox, objectCycleModel, DataManager.FID_OBJECT_CYCLE);	
		// Same rule as for urgency: only the SELECTED event reports a change.
		objectCycleBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					dataManager.hasChanged(objectCycleComponent);					
				}
			}
		});
		dataManager.register(objectCycleComponent, DataManager.FID_OBJECT_CYCLE);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, objectCycleBox, gbl, gbc, bottomFieldInsets, 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);

		panel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.status.label" , false)));

		return panel;
	}
  /**
   * Create the panel with all fields telling something about the reference
   *
   * @return The panel filled with all reference fields
   */
	private JPanel createReferencePanel() {
		JPanel panel = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		
		panel.setLayout(gbl);

		int row = 0;

		// Zeile 1: Labels

		Insets labelInsets = new Insets(2, 5, 0, 0);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.referenceservice.label" , false)), gbl, gbc, labelInsets, 0, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);

		// Zeile 2: Textfelder

		Insets fieldInsets = new Insets(2, 5, 0, 5);
		JTextFieldExtended referenceServiceField = new JTextFieldExtended();
		referenceServiceField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), referenceServiceField, QuickListManager.DATE_AND_STATUS_REFERENCE_SERVICE, DataManager.FID_REFERENCE_SERVICE));
		dataManager.register(referenceServiceField, DataManager.FID_REFERENCE_SERVICE);
		// The reference service field spans both columns.
		LayoutHelper.setGridBagConstraintsAndAdd(panel, referenceServiceField, gbl, gbc, fieldInsets, 0, row++, 2, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);

		// Zeile 3: Labels

		LayoutHelper.setGridBagConstraintsAndAdd(panel, new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.referencedate.label" , false)), gbl, gbc, labelInsets, 0, row, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, new JLabel(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.referencenumber.label" , false)), gbl, gbc, labelInsets, 1, row++, 1, 1, GridBagConstraints.NONE, GridBagConstraints.WEST, 1.0, 1.0);

		// Zeile 4: Textfelder

		Insets bottomFieldInsets = new Insets(2, 5, 5, 5);
		DateChooser referenceDate = new DateChooser();
		referenceDate.addMouseListener(new MouseAdapterForDateChoosePicks(referenceDate, dateChangerTodayYesterTwoDaysAgo));
		dataManager.register(referenceDate, DataManager.FID_REFERENCE_DATE);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, referenceDate, gbl, gbc, bottomFieldInsets, 0, row, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);

		JTextFieldExtended referenceNumberField = new JTextFieldExtended();
		referenceNumberField.addMouseListener(new MouseAdapterForKeyChoosePicks(iptcWindow.getQuicklistManager(), referenceNumberField, QuickListManager.DATE_AND_STATUS_REFERENCE_NUMBER, DataManager.FID_REFERENCE_NUMBER));
		dataManager.register(referenceNumberField, DataManager.FID_REFERENCE_NUMBER);
		LayoutHelper.setGridBagConstraintsAndAdd(panel, referenceNumberField, gbl, gbc, bottomFieldInsets, 1, row++, 1, 1, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 1.0, 1.0);

		panel.setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("iptc.dialog.dateandstatus.reference.label" , false)));

		return panel;
	}
  /**
   * Initialize the resources
   *
   */
	private void initResources() {
		// Replaces the shared static helper with one from this object's class loader. The change
		// affects all instances and every later lookup.
		bundleHelper = BundleHelper.getInstance(getClass().getClassLoader());
	}
  /**
   * Wrap a StringEnum
   *
   */
	public class StringEnumWrapper {
		StringEnum stringEnum;
    /**
     * Create the wrapper
     *
     * @param stringEnum The StringEnum to wrap
     */
		public StringEnumWrapper(StringEnum stringEnum) {
			this.stringEnum = stringEnum;
		}
    /**
     * Get the wrapped stringEnum
     *
     * @return The stringEnum
     */
		public StringEnum getStringEnum() {
			return stringEnum;
		}
    /**
     * Get the string representation of the wrapped stringEnum
     *
     * @return The string representation from the string enum
     */
    public String toString(){
      // This text is what the combo box displays for the entry.
      return stringEnum.getString();
    }
	}
	/**
	 * Combobox model which can search its entries, all of class
	 * 'StringEnumWrapper', by StringEnum ID
	 * 
	 */
	private static class MyComboBoxModel extends DefaultComboBoxModel {
		/**
		 * All entries must be StringEnumWrapper objects; getIndexOf casts each one.
		 */
		public MyComboBoxModel() {
			super();
		}
		/**
		 * Overloads DefaultComboBoxModel.getIndexOf(Object) to search by enum ID. Returns -1 when
		 * no entry matches, and JComboBox.setSelectedIndex(-1) clears the selection, so an unknown
		 * ID shows as empty. Every element must be a StringEnumWrapper or the cast throws
		 * ClassCastException.
		 */
		public int getIndexOf(int stringEnumID) {
			int i;			
			final int datasize = getSize();
			for(i = 0; i < datasize; i++) {
				StringEnumWrapper stringEnum = (StringEnumWrapper)getElementAt(i);
				if(stringEnum.getStringEnum().getID() == stringEnumID) {
					return i;
				}
			}
			return -1;
		}
	}
  /**
   * Combobox which is bound to the datamanager
   * while the original ComboBoxModel isn't bound to anything.
   *
   */
	private class ComboBoxComponent
		implements GenericComponent {
		/**
		 * Package-private so the enclosing panel code can reach the box directly.
		 */
		JComboBoxExtended jComboBox;
		private MyComboBoxModel myComboBoxModel;
		private GUID guid;
		private boolean initialized = false;
    /**
     * Create the Objet
     *
     * @param jComboBox the jComboBox
     * @param myComboBoxModel the combo box model
     * @param guid the GUID of the field
     */
		public ComboBoxComponent(JComboBoxExtended jComboBox, MyComboBoxModel myComboBoxModel, GUID guid) {
			super();
			this.jComboBox = jComboBox;
			this.myComboBoxModel = myComboBoxModel;
			this.guid = guid;
		}
    /**
     * Update the content for single records inside the single field editor.<BR>
     * Multiple selections of records do not make any sense and do not occur here.
     *
     * @param recordCollection the record collection, used to fill the combobox on first use
     * @param field the field holding the record's value
     */
		public void updateContent(RecordCollection recordCollection, Field field) {
			// Clears a disabled or multiple-values state left by a previous update.
			jComboBox.setEnabled(true);
			jComboBox.setBackgroundText("");
			// The entries are loaded once, from the first record collection seen. Later
			// collections never refill the list.
			if(!initialized) {
				initialize(recordCollection, guid);
			}
			if(field.getHasValue()) {
				try {
					// The field value must be an Integer enum ID; any other type throws
					// ClassCastException, which the catch below does not handle.
					Integer integer = (Integer)field.getValue();
					this.jComboBox.setSelectedIndex(myComboBoxModel.getIndexOf(integer.intValue()));
				} catch(CumulusException e) {
					log.error(e.getMessage(), e);
				}
			} else {
				this.jComboBox.setSelectedItem(null);
			}
			this.jComboBox.revalidate();
			this.jComboBox.repaint();
		}
    /**
     * Save the content of the field in the same field which was given.
     *
     * @param field empty field not filled with value.
	 * @param saveMode Currently ignored, just here to implement the interface.
     */
		public void saveContent(Field field, int saveMode) {
			Object item = this.jComboBox.getSelectedItem();
			if(item != null) {
				// Stores the enum ID, not the list index or the text, so a saved value can be
				// found again by getIndexOf in updateContent.
				field.setValue(new Integer(((StringEnumWrapper)item).getStringEnum().getID()));
			} else {
				field.clearValue();
			}
		}
    /**
     * Update the content for multiple records inside the multi field editor<BR>
     * If the records hold different values, the field is registered as a
     * multiple value field and the selection is cleared.
     *
     * @param recordCollection the record collection, used to fill the combobox on first use
     * @param fieldValueCache cache of the field values of all records
     * @param guid the field which should be edited
     */
		public void updateContent(RecordCollection recordCollection, DataManager.FieldValueCache fieldValueCache, GUID guid) {
			// Fills the list on the first call only, using this component's own GUID, while the
			// loop below reads values under the guid parameter. The rule: the first record fixes
			// selectedID (-1 when it has no value). Any later record that differs ends the scan as
			// multiple values. Example: values 3, 3, empty stop at the third record, because 3 !=
			// -1; values empty, 3 stop at the second.
			if(!initialized) {
				initialize(recordCollection, this.guid);
			}			
			{
				jComboBox.setEnabled(true);
				jComboBox.setBackgroundText("");
			}
			// -1 stands for "no value", so a stored enum ID of -1 would be treated the same as an
			// empty field.
			int selectedID = -1;
			boolean first = true;
			final int counter = fieldValueCache.countRecords();
			for(int i = 0; i < counter; i++) {
				try {
					Field recordField = fieldValueCache.getField(i, guid);
					if(recordField.getHasValue()) {
						Integer value;
						try {
							value = (Integer)recordField.getValue();
							if(first) {
								selectedID = value.intValue();
								first = false;
							} else {
								if(selectedID != value.intValue()) {
									dataManager.registerMultipleValueField(guid);
									// The box shows the multiple-values text in place of a
									// selection.
									jComboBox.setBackgroundText(bundleHelper.getStringFromBundle("iptc.dialog.multiple.values.label"));
									this.jComboBox.setSelectedItem(null);
									return;
								}
							}
						} catch(CumulusException e) {
							// A value that cannot be read ends the update here, leaving the
							// selection and background text as they were.
							log.debug(e.getMessage(), e);
							return;
						}
					} else {						
						if (first) {
							selectedID = -1;
							first = false;
						} else {
							if(selectedID != -1) { 
								dataManager.registerMultipleValueField(guid);
								// A record without a value after one with a value also counts as
								// multiple values.
								jComboBox.setBackgroundText(bundleHelper.getStringFromBundle("iptc.dialog.multiple.values.label"));
								this.jComboBox.setSelectedItem(null);
								return;
							}							
						}
					}
				} catch(CumulusException e) {
					// A field that cannot be fetched disables the box and shows the missing-field
					// text. The loop then goes on with the remaining records, and nothing in this
					// call enables the box again.
					log.debug(e.getMessage(), e);
					setError();
				}
			}
			// With zero records the loop never runs, so selectedID stays -1 and the selection is
			// cleared.
			if(selectedID == -1) {				
				this.jComboBox.setSelectedItem(null);
			} else {
				this.jComboBox.setSelectedIndex(myComboBoxModel.getIndexOf(selectedID));
			}
			this.jComboBox.revalidate();
			this.jComboBox.repaint();
		}
    /**
     * Method to handle errors during update
     */
		public void setError() {
			// Stays disabled until the next update call enables it again.
			jComboBox.setEnabled(false);
			this.jComboBox.setBackgroundText(bundleHelper.getStringFromBundle("iptc.dialog.fieldmissing.label"));
		}
		/**
		 * Simply show a key ID.
		 * Assume that the key has a StringEnum-Counterpart.
		 */
		public void updateContent(Object value) {
			jComboBox.setEnabled(true);
			jComboBox.setBackgroundText("");
			int selectedID = -1;
			if(value != null) {
				// A non-null value must be an Integer enum ID.
				selectedID = ((Integer)value).intValue();
			}
			if(selectedID == -1) {
				this.jComboBox.setSelectedItem(null);
			} else {
				this.jComboBox.setSelectedIndex(myComboBoxModel.getIndexOf(selectedID));
			}
			this.jComboBox.revalidate();
			this.jComboBox.repaint();
		}
		/**
		 * Fill the combobox with the StringEnum entries of the field
		 */
		private void initialize(RecordCollection recordCollection, GUID guid) {
			jComboBox.setEnabled(true);
			myComboBoxModel.removeAllElements();
			try {
				FieldDefinition fieldDefinition = null;
				Catalog catalog;
				MultiCatalogCollection multiCatalogCollection = recordCollection.getMultiCatalogCollection();
				// Use the field definition of the first catalog which defines the field.
                Iterator iterator = multiCatalogCollection.getCatalogIterator();
				while (iterator.hasNext() && (fieldDefinition == null)) {
					catalog = (Catalog)iterator.next();
					fieldDefinition = catalog.getRecordLayout().getFieldDefinitions().getFieldDefinitionByID(guid);
				}
				if (fieldDefinition != null) {
					StringEnumList stringEnumList = fieldDefinition.getStringEnumList();
					int enumStringsAvailable = stringEnumList.countStrings();
		            // Entry texts are taken in the language mapped from the JVM default locale at
		            // the time of the first load.
		            int cumulusLanguageId = BundleHelper.getCumulusLanguageId(Locale.getDefault());
					for(int i = 0; i < enumStringsAvailable; i++) {
						StringEnum stringEnum = stringEnumList.getString(i, cumulusLanguageId);
						myComboBoxModel.addElement(new StringEnumWrapper(stringEnum));
					}
				}
				this.jComboBox.revalidate();
				this.jComboBox.repaint();
			} catch(CumulusException e) {
				log.error(e.getMessage(), e);
			}
			// Set even when loading threw, so a failed load is not retried and the box keeps an
			// empty list.
			initialized = true;
		}
	}
  /**
   * Describes one date pick: the menu text and the number of days to move
   * from today.
   *
   */
  private static class DateChangerDescriptor {
    private String itemText = null;
    private int dateMover = 0;
    /**
     * Create the desciptor for the date change
     *
     * @param itemText the string to use in the menu item
     * @param dateMover the number of days to move into the future or past
     */
    public DateChangerDescriptor(String itemText, int dateMover) {
      this.itemText = itemText;
      this.dateMover = dateMover;
    }
    /**
     * Get the ItemText previously passed
     *
     * @return The ItemText from the constructor
     */
    public String getItemText() {
      return itemText;
    }
    /**
     * Get the date moving previously passed
     *
     * @return The date move number from the constructor
     */
    public int getDateMover() {
      return dateMover;
    }
  }
  /**
   * Mouseadapter for date fields
   *
   */
	private static class MouseAdapterForDateChoosePicks extends MouseAdapter {
		private final DateChooser dateField;
		/**
		 * One calendar per adapter, shared by all menu items that adapter creates.
		 */
		private Calendar c = new GregorianCalendar();
		private List dateChanger;
    /**
     * Create the adapter for use with a date chooser
     *
     * @param dateField The date chooser to be used with the picks
     * @param dateChanger the list of date changes. Each item must be an instance
     *                    of the class DateChangerDescriptor
     */
		public MouseAdapterForDateChoosePicks(DateChooser dateField, List dateChanger) {
			this.dateField = dateField;
			this.dateChanger = dateChanger;
		}
    /**
     * On a right click, a menu appears which allows the user to choose some basic dates
     *
     * @param e The MouseEvent
     */
		public void mouseClicked(MouseEvent e) {
			// Only the right mouse button opens the pick menu; other clicks are ignored.
			if(!ComponentHelper.isRightMouseButton(e)) {
				return;
			}
			// The popup is rebuilt on every right click from the shared descriptor list.
			JPopupMenu popup = new JPopupMenu();
			Iterator iterator = dateChanger.iterator();
			while(iterator.hasNext()) {
			  // Declared final so that each menu item's listener captures its own descriptor.
			  final DateChangerDescriptor dateChangerDescriptor = (DateChangerDescriptor)iterator.next();
			  JMenuItem menuItem = new JMenuItem(dateChangerDescriptor.getItemText());
        menuItem.addActionListener(new ActionListener () {
				  public void actionPerformed(ActionEvent e) {
            // The calendar is reset to now before every pick, so offsets never pile up across
            // picks. Calendar.add rolls over months and years, e.g. Jan 31 plus 1 day gives Feb 1.
            // The time of day of "now" is kept.
            c.setTime(new Date());
            c.add(Calendar.DATE, dateChangerDescriptor.getDateMover());
            Date d = c.getTime();
            dateField.setValue(d);
				  }
        });
				popup.add(menuItem);
			}	
			// Shown at the click point, in the date field's coordinates.
			popup.show(dateField, e.getX(), e.getY());
		}
	}
}
