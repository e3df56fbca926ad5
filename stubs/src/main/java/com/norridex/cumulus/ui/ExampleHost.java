// Stand-in for the host application: a small window over a demo catalog that loads the IPTC
// editor plug-in as the host does. Start it with `mvn -q compile exec:java`.
package com.norridex.cumulus.ui;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiCatalogCollection;
import com.norridex.cumulus.Record;
import com.norridex.cumulus.StringEnum;
import com.norridex.cumulus.StringEnumList;
import com.norridex.cumulus.c6.iptc.IPTCWindowEJP;
import com.norridex.cumulus.c6.iptc.panels.DataManager;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.prefs.MetadataTemplateEntry;
import com.norridex.cumulus.prefs.MetadataTemplateEntryList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.BasicConfigurator;

public class ExampleHost {

    public static void main(String[] args) throws Exception {
        BasicConfigurator.configure();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                start().setVisible(true);
            }
        });
    }

    /** Builds the host window over the demo catalog and loads the plug-in into it. */
    public static JFrame start() {
        final Application application = new Application();
        CumulusSession session = new CumulusSession();
        Catalog catalog = createDemoCatalog(session);
        session.getUserContext().grant("$ModifyRecords", catalog);
        session.getUserContext().grant("$ManageUserMetadataTemplates", null);
        addDemoTemplates(session);

        JMenuItem iptcItem = new JMenuItem("IPTC...");
        application.getMenuBar().add(2008, iptcItem);
        JMenu metadataMenu = new JMenu("Metadata");
        metadataMenu.add(iptcItem);
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(metadataMenu);

        JMenuItem contextItem = new JMenuItem("IPTC...");
        Menu contextMenu = new Menu();
        contextMenu.add(2018, contextItem);
        final JPopupMenu popup = new JPopupMenu();
        popup.add(contextItem);

        final RecordCollection rc = new RecordCollection(new MultiCatalogCollection(session), null, contextMenu);
        final JList list = new JList();
        list.setCellRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList l, Object value, int index, boolean selected,
                    boolean focus) {
                return super.getListCellRendererComponent(l, name((Record) value), index, selected, focus);
            }
        });
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                application.select(rc, Arrays.asList(list.getSelectedValues()));
            }
        });
        list.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    popup.show(list, e.getX(), e.getY());
                }
            }
        });

        new IPTCWindowEJP().initialize(new EJPContext());
        application.openCatalog(rc, catalog);
        list.setListData(rc.getMultiCatalogCollection().getRecords().toArray());
        list.setSelectedIndex(0);

        JFrame frame = new JFrame("Example host");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setJMenuBar(menuBar);
        frame.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        frame.setSize(400, 300);
        return frame;
    }

    /** A catalog whose layout holds every IPTC field of the plug-in, with four demo records. */
    public static Catalog createDemoCatalog(CumulusSession session) {
        Catalog catalog = new Catalog(session);
        addFields(catalog, false);
        put(catalog.newRecord(), new Object[] { GUID.UID_REC_RECORD_NAME, "Harbour at dawn", GUID.UID_REC_ASSET_NAME,
                "harbour.jpg", GUID.UID_REC_THUMBNAIL, thumbnail(Color.BLUE), DataManager.FID_HEADLINE,
                "Ships leave the harbour", DataManager.FID_CITY, "Hamburg", DataManager.FID_COUNTRY, "Germany",
                DataManager.FID_CREDITS, "Demo Press", DataManager.FID_KEYWORDS, "harbour\nmorning\nships",
                DataManager.FID_URGENCY, new Integer(3), DataManager.FID_OBJECT_CYCLE, new Integer(1),
                DataManager.FID_IPTC_DATE_CREATED, new GregorianCalendar(2026, 10, 2).getTime() });
        put(catalog.newRecord(), new Object[] { GUID.UID_REC_RECORD_NAME, "Market square", GUID.UID_REC_ASSET_NAME,
                "market.jpg", GUID.UID_REC_THUMBNAIL, thumbnail(Color.ORANGE), DataManager.FID_HEADLINE,
                "Market day", DataManager.FID_CITY, "Bremen", DataManager.FID_COUNTRY, "Germany",
                DataManager.FID_CREDITS, "Demo Press", DataManager.FID_KEYWORDS, "city\nmarket",
                DataManager.FID_URGENCY, new Integer(5), DataManager.FID_IPTC_DATE_CREATED,
                new GregorianCalendar(2026, 10, 3).getTime() });
        put(catalog.newRecord(), new Object[] { GUID.UID_REC_ASSET_NAME, "lighthouse.jpg", GUID.UID_REC_THUMBNAIL,
                thumbnail(Color.RED), DataManager.FID_CITY, "Hamburg", DataManager.FID_COUNTRY, "Germany",
                DataManager.FID_CREDITS, "Demo Press", DataManager.FID_KEYWORDS, "harbour\nlighthouse",
                DataManager.FID_URGENCY, new Integer(3) });
        put(catalog.newRecord(), new Object[] { GUID.UID_REC_RECORD_NAME, "Empty record" });
        return catalog;
    }

    /**
     * Adds the record name, asset name, thumbnail and every field that DataManager names to the
     * catalog's layout, urgency and object cycle as string enums; with leaveOutCity, all but the
     * city.
     */
    public static void addFields(Catalog catalog, boolean leaveOutCity) {
        catalog.addField(new FieldDefinition(GUID.UID_REC_RECORD_NAME, null));
        catalog.addField(new FieldDefinition(GUID.UID_REC_ASSET_NAME, null));
        catalog.addField(new FieldDefinition(GUID.UID_REC_THUMBNAIL, null));
        Field[] constants = DataManager.class.getFields();
        for (int i = 0; i < constants.length; i++) {
            if (constants[i].getType() == GUID.class && Modifier.isStatic(constants[i].getModifiers())) {
                GUID id = (GUID) staticValue(constants[i]);
                if (!(leaveOutCity && id.equals(DataManager.FID_CITY))) {
                    catalog.addField(new FieldDefinition(id, enums(id)));
                }
            }
        }
    }

    private static StringEnumList enums(GUID id) {
        if (id.equals(DataManager.FID_URGENCY)) {
            StringEnum[] urgencies = new StringEnum[8];
            for (int i = 0; i < 8; i++) {
                urgencies[i] = new StringEnum(i + 1, String.valueOf(i + 1));
            }
            return new StringEnumList(Arrays.asList(urgencies));
        } else if (id.equals(DataManager.FID_OBJECT_CYCLE)) {
            return new StringEnumList(Arrays.asList(new StringEnum[] { new StringEnum(1, "morning"),
                    new StringEnum(2, "evening"), new StringEnum(3, "both") }));
        }
        return null;
    }

    private static Object staticValue(Field field) {
        try {
            return field.get(null);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Two metadata templates on the session's server side. */
    public static void addDemoTemplates(CumulusSession session) {
        session.getTemplates().put("Press agency", new MetadataTemplate(new MetadataTemplateEntryList(Arrays.asList(
                new MetadataTemplateEntry[] {
                        new MetadataTemplateEntry(true, DataManager.FID_CREDITS.toString(), "Demo Press Agency", 0),
                        new MetadataTemplateEntry(true, DataManager.FID_HEADLINE.toString(), "(agency)", 1),
                        new MetadataTemplateEntry(true, DataManager.FID_KEYWORDS.toString(), "press\nagency", 0),
                        new MetadataTemplateEntry(true, DataManager.FID_URGENCY.toString(), new Integer(2), 0),
                        new MetadataTemplateEntry(false, DataManager.FID_SOURCE.toString(), "not filled", 0) }))));
        session.getTemplates().put("Germany", new MetadataTemplate(new MetadataTemplateEntryList(Arrays.asList(
                new MetadataTemplateEntry[] {
                        new MetadataTemplateEntry(true, DataManager.FID_COUNTRY.toString(), "Germany", 0),
                        new MetadataTemplateEntry(true, DataManager.FID_COUNTRY_CODE.toString(), "DEU", 0),
                        new MetadataTemplateEntry(true, DataManager.FID_DATE_SENT.toString(),
                                new GregorianCalendar(2026, 11, 1).getTime(), 0) }))));
    }

    /** Host side: stores GUID and value pairs in the record's catalog. */
    public static void put(Record record, Object[] idsAndValues) {
        for (int i = 0; i < idsAndValues.length; i += 2) {
            record.putValue((GUID) idsAndValues[i], idsAndValues[i + 1]);
        }
    }

    /** The record name, else the asset name. */
    static String name(Record record) {
        try {
            com.norridex.cumulus.Field field = record.getFields().getFieldByID(GUID.UID_REC_RECORD_NAME);
            if (!field.getHasValue()) {
                field = record.getFields().getFieldByID(GUID.UID_REC_ASSET_NAME);
            }
            return field.getHasValue() ? (String) field.getValue() : "";
        } catch (CumulusException e) {
            return "";
        }
    }

    /** A small PNG in one colour. */
    public static byte[] thumbnail(Color color) {
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.WHITE);
        g.fillOval(100, 60, 120, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
