/*
 * Builds the caption tab of the IPTC dialog: a thumbnail with object name, headline and byline in
 * a left column, caption and special-instructions text areas in a right column, and a note at the
 * bottom. Each editable component is registered with the parent's DataManager under a field id and
 * gets a MouseAdapterForKeyChoosePicks keyed by a quick-list constant and the same id. The nested
 * ImagePanel receives thumbnail bytes through the GenericComponent callbacks, decodes them with
 * Pixmap and the AWT toolkit, waits on a MediaTracker until they are loaded, and scales them so
 * the longer side fits IMAGE_MAX_SIZE before painting.
 */
package com.norridex.cumulus.c6.iptc.panels;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.LayoutHelper;
import com.norridex.common.utils.ui.swing.widgets.backgroundlabel.JTextAreaExtended;
import com.norridex.common.utils.ui.swing.widgets.backgroundlabel.JTextFieldExtended;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.Field;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Pixmap;
import com.norridex.cumulus.c6.iptc.IPTCWindow;
import com.norridex.cumulus.c6.iptc.quicklists.QuickListManager;
import com.norridex.cumulus.ui.RecordCollection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

/**
 * A panel for the IPTC-Window.
 * This panel contains the thumbnail, and all the caption-related informations
 */
public class Caption extends JPanel {
    /**
     * The log4j-Logger
     */
    private static final Logger log = Logging.getLogger(Caption.class);

    /**
     * The max-size of the thumbnail
     */
    private static final int IMAGE_MAX_SIZE = 200;

    /**
     * The bundle-helper
     */
    private BundleHelper bundleHelper;

    /**
     * The parent container
     */
    private IPTCWindow parent;

    /**
     * The datamanager.
     */
    private DataManager dataManager;

    /**
     * The Constructor
     * @param parent The parent container
     */
    public Caption(IPTCWindow parent) {

        this.parent = parent;
        // Must be fetched before initComponents, which registers every component with this
        // DataManager.
        this.dataManager = parent.getDataManager();

        // Runs before initComponents because every label text there is read through bundleHelper.
        initResources();
        initComponents();
    }

    /**
     * Create all swing-components and assemble them.
     */
    private void initComponents() {
        this.setLayout(new BorderLayout());

        JPanel objectDetails = new JPanel();
        GridBagLayout gblDetail = new GridBagLayout();
        GridBagConstraints gbcDetail = new GridBagConstraints();
        objectDetails.setLayout(gblDetail);
        // Grid row for the next component; each add passes row++, so components stack downwards in
        // column 0 in the order they are added.
        int row = 0;

        // Starts with no image; thumbnail data arrives later through the GenericComponent
        // callbacks.
        ImagePanel imagePanel = new ImagePanel(this,null);
        // Registered under the record thumbnail GUID rather than one of the DataManager field ids
        // used for the text fields.
        dataManager.register(imagePanel, GUID.UID_REC_THUMBNAIL);
        Dimension dimension = new Dimension(IMAGE_MAX_SIZE, IMAGE_MAX_SIZE);
        // Must be set before any image arrives, because scale reads maxImgSize.width and cannot
        // run while it is null.
        imagePanel.setMaximumRenderSize(dimension);
        imagePanel.setBorder(BorderFactory.createLoweredBevelBorder());

        // Left-column cells all get weight 1.0 in both directions, so spare space is shared among
        // its rows instead of going to one of them.
        LayoutHelper.setGridBagConstraintsAndAdd(
                objectDetails,
                imagePanel,
                gblDetail,
                gbcDetail,
                new Insets(10, 5, 0, 0),
                0,
                (row++),
                1,
                1,
                GridBagConstraints.NONE,
                GridBagConstraints.CENTER,
                1.0,
                1.0);

        JLabel labelCaptionObjectName = new JLabel(bundleHelper.getStringFromBundle(
                "iptc.dialog.caption.objectname.label",
                false));
        LayoutHelper.setGridBagConstraintsAndAdd(
                objectDetails,
                labelCaptionObjectName,
                gblDetail,
                gbcDetail,
                new Insets(5, 5, 0, 0),
                0,
                (row++),
                1,
                1,
                GridBagConstraints.NONE,
                GridBagConstraints.WEST,
                1.0,
                1.0);

        JTextFieldExtended textfieldObjectName = new JTextFieldExtended();
        // The mouse adapter gets the same field id this field is registered under, plus the
        // quick-list key for the object name.
        textfieldObjectName.addMouseListener(new MouseAdapterForKeyChoosePicks(parent.getQuicklistManager(), textfieldObjectName, QuickListManager.CAPTION_OBJECT_NAME, DataManager.FID_OBJECT_NAME));
        dataManager.register(textfieldObjectName, DataManager.FID_OBJECT_NAME);
        LayoutHelper.setGridBagConstraintsAndAdd(
                objectDetails,
                textfieldObjectName,
                gblDetail,
                gbcDetail,
                new Insets(3, 5, 0, 5),
                0,
                (row++),
                1,
                1,
                GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST,
                1.0,
                1.0);

        JLabel labelCaptionHeadline = new JLabel(bundleHelper.getStringFromBundle(
                "iptc.dialog.caption.headline.label",
                false));
        LayoutHelper.setGridBagConstraintsAndAdd(
                objectDetails,
                labelCaptionHeadline,
                gblDetail,
                gbcDetail,
                new Insets(5, 5, 0, 0),
                0,
                (row++),
                1,
                1,
                GridBagConstraints.NONE,
                GridBagConstraints.WEST,
                1.0,
                1.0);

        JTextFieldExtended textfieldHeadline = new JTextFieldExtended();
        textfieldHeadline.addMouseListener(new MouseAdapterForKeyChoosePicks(parent.getQuicklistManager(), textfieldHeadline, QuickListManager.CAPTION_HEADLINE, DataManager.FID_HEADLINE));
        dataManager.register(textfieldHeadline, DataManager.FID_HEADLINE);
        LayoutHelper.setGridBagConstraintsAndAdd(
                objectDetails,
                textfieldHeadline,
                gblDetail,
                gbcDetail,
                new Insets(3, 5, 0, 5),
                0,
                (row++),
                1,
                1,
                GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST,
                1.0,
                1.0);

        JLabel labelCaptionByline = new JLabel(bundleHelper.getStringFromBundle(
                "iptc.dialog.caption.byline.label",
                false));
        LayoutHelper.setGridBagConstraintsAndAdd(
                objectDetails,
                labelCaptionByline,
                gblDetail,
                gbcDetail,
                new Insets(5, 5, 0, 0),
                0,
                (row++),
                1,
                1,
                GridBagConstraints.NONE,
                GridBagConstraints.WEST,
                1.0,
                1.0);

        JTextFieldExtended textfieldByLine = new JTextFieldExtended();
        textfieldByLine.addMouseListener(new MouseAdapterForKeyChoosePicks(parent.getQuicklistManager(), textfieldByLine, QuickListManager.CAPTION_BYLINE, DataManager.FID_BYLINE));
        dataManager.register(textfieldByLine, DataManager.FID_BYLINE);

        LayoutHelper.setGridBagConstraintsAndAdd(
                objectDetails,
                textfieldByLine,
                gblDetail,
                gbcDetail,
                new Insets(3, 5, 5, 5),
                0,
                (row++),
                1,
                1,
                GridBagConstraints.HORIZONTAL,
                GridBagConstraints.WEST,
                1.0,
                1.0);

        // Reset so the right-hand panel also starts its grid at row 0.
        row = 0;

        JPanel objectDetails2 = new JPanel();
        GridBagLayout gblDetail2 = new GridBagLayout();
        GridBagConstraints gbcDetail2 = new GridBagConstraints();
        objectDetails2.setLayout(gblDetail2);

        JLabel labelCaptionCaption = new JLabel(bundleHelper.getStringFromBundle(
                "iptc.dialog.caption.caption.label",
                false));
        // Labels in the right column get weight 0.0, so the scroll panes with BOTH fill and weight
        // 1.0 take all extra space.
        LayoutHelper.setGridBagConstraintsAndAdd(
                objectDetails2,
                labelCaptionCaption,
                gblDetail2,
                gbcDetail2,
                new Insets(5, 5, 0, 0),
                0,
                (row++),
                1,
                1,
                GridBagConstraints.NONE,
                GridBagConstraints.WEST,
                0.0,
                0.0);

        // Five rows by twenty columns sets the preferred size; wrapping at word boundaries keeps
        // long text inside the visible width.
        JTextAreaExtended textareaCaption = new JTextAreaExtended(5,20);
        textareaCaption.setLineWrap(true);
        textareaCaption.setWrapStyleWord(true);
        textareaCaption.addMouseListener(new MouseAdapterForKeyChoosePicks(parent.getQuicklistManager(), textareaCaption, QuickListManager.CAPTION_CAPTION, DataManager.FID_CAPTION));
        dataManager.register(textareaCaption, DataManager.FID_CAPTION);
        JScrollPane scrollPaneCaption = new JScrollPane(textareaCaption,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        LayoutHelper.setGridBagConstraintsAndAdd(
                objectDetails2,
                scrollPaneCaption,
                gblDetail2,
                gbcDetail2,
                new Insets(3, 5, 5, 5),
                0,
                (row++),
                1,
                1,
                GridBagConstraints.BOTH,
                GridBagConstraints.WEST,
                1.0,
                1.0);



        JLabel labelCaptionSpecialInstructions = new JLabel(bundleHelper.getStringFromBundle(
                "iptc.dialog.caption.specialinstructions.label",
                false));
        LayoutHelper.setGridBagConstraintsAndAdd(
                objectDetails2,
                labelCaptionSpecialInstructions,
                gblDetail2,
                gbcDetail2,
                new Insets(5, 5, 0, 0),
                0,
                (row++),
                1,
                1,
                GridBagConstraints.NONE,
                GridBagConstraints.WEST,
                0.0,
                0.0);

        // Set up like the caption area above, with its own quick-list key and the
        // special-instructions field id.
        JTextAreaExtended textareaInstructions = new JTextAreaExtended(5,20);
        textareaInstructions.setLineWrap(true);
        textareaInstructions.setWrapStyleWord(true);
        textareaInstructions.addMouseListener(new MouseAdapterForKeyChoosePicks(parent.getQuicklistManager(), textareaInstructions, QuickListManager.CAPTION_TEXTAREA_INSTRUCTIONS, DataManager.FID_SPECIAL_INSTRUCTIONS));
        dataManager.register(textareaInstructions, DataManager.FID_SPECIAL_INSTRUCTIONS);
        JScrollPane scrollPaneInstructions = new JScrollPane(textareaInstructions,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        LayoutHelper.setGridBagConstraintsAndAdd(
                objectDetails2,
                scrollPaneInstructions,
                gblDetail2,
                gbcDetail2,
                new Insets(3, 5, 5, 5),
                0,
                (row++),
                1,
                1,
                GridBagConstraints.BOTH,
                GridBagConstraints.WEST,
                1.0,
                1.0);


        JPanel details = new JPanel(new GridLayout(1, 2));
        // This BoxLayout replaces the GridLayout passed to the constructor; X_AXIS places the two
        // column panels side by side.
        details.setLayout(new BoxLayout(details, BoxLayout.X_AXIS));

        details.add(objectDetails);
        details.add(objectDetails2);

        // NORTH gives the columns their preferred height; the quick-list note sits below them at
        // SOUTH.
        this.add(details, BorderLayout.NORTH);

        // Uses the one-argument bundle lookup, unlike the labels above, which pass false as a
        // second argument.
        JLabel note = new JLabel(bundleHelper.getStringFromBundle
        		("iptc.dialog.note.userightclickforquicklists"));
        note.setBorder(BorderFactory.createEmptyBorder(0,5,5,0));
        this.add(note, BorderLayout.SOUTH);

    }

    /**
     * Initialize the resources
     */
    private void initResources() {
        bundleHelper = BundleHelper.getInstance(getClass().getClassLoader());
    }

    /**
     * Represents the thumbnail-preview
     */
    static class ImagePanel extends JPanel implements GenericComponent {

        /**
         * Shared by scale (id 0) and setImageData (id 1); each image is removed right after its
         * wait, so the tracker holds no old images.
         */
        MediaTracker tracker;
        Image image, paintImage;

        private Dimension maxImgSize;
		private final Caption caption;

        /**
         * The tracker is built on the enclosing Caption panel as its component.
         */
        public ImagePanel(final Caption caption, Image image) {
			this.caption = caption;
            tracker = new MediaTracker(this.caption);
            this.image = image;
            paintImage = image;
        }

        /**
         * This method sets the image
         * @param image the image
         */
        public void setImage(Image image) {
            // Old images are flushed only when one was set; flushing releases their pixel data
            // before the references are replaced.
            if (this.image != null) {
                paintImage.flush();
                this.image.flush();
            }

            // Width and height are read by scale, so callers pass an image that is already fully
            // loaded.
            this.image = image;
            // A null image skips scaling and drops the scaled copy, so nothing old is painted.
            if (image != null)
                scale();
            else
                paintImage = null;
            revalidate();
            repaint();
        }

        /**
         * Scales the image so its longer side is at most maxImgSize.width, keeping the aspect
         * ratio; only the width of maxImgSize is used.
         */
        private void scale() {
            int t = -1;

            int w = image.getWidth(null);
            int h = image.getHeight(null);

            // Swaps so w holds the longer side; t keeps the original height and marks the portrait
            // case, while -1 means landscape or square.
            if (h > w) {
                t = h;
                h = w;
                w = t;
            }

            // Example: a 400x300 image gives v = 1.333, nw = 200 because 400 exceeds 200, and nh =
            // 150, so it is scaled to 200x150.
            float v = (float) w / (float) h;
            int nw = (w > maxImgSize.width) ? maxImgSize.width : w;
            int nh = (int) ((float) nw / v);

            // Portrait example: 300x400 is swapped to w = 400, h = 300 with t = 400, so nw = 200,
            // nh = 150, and the swapped arguments give a width of 150 and a height of 200.
            paintImage = image.getScaledInstance((t == -1) ? nw : nh,
                    (t == -1) ? nh : nw,Image.SCALE_SMOOTH);
            tracker.addImage(paintImage,0);
            try {
                // Blocks until the scaled copy is ready, so getPreferredSize reads its real width
                // and height rather than an unknown size.
                tracker.waitForID(0);
            } catch(InterruptedException ie) {}
            tracker.removeImage(paintImage);
        }

        public void paintComponent(Graphics g) {
            super.paintComponent(g);

            if (paintImage != null) {
                g.drawImage(paintImage, 0, 0, this);
            }
        }

        /**
         * Falls back from the scaled image to the maximum render size, and to 10x10 when neither
         * has been set.
         */
        public Dimension getPreferredSize() {
            if (paintImage != null)
                return new Dimension(paintImage.getWidth(this), paintImage.getHeight(this));
            else {
                if (maxImgSize != null)
                    return maxImgSize;
            }

            return new Dimension(10, 10);
        }

        /**
         * Maximum and minimum both equal the preferred size, so layouts keep the panel at exactly
         * the thumbnail's size.
         */
        public Dimension getMaximumSize() {
            return getPreferredSize();
        }

        public Dimension getMinimumSize() {
            return getPreferredSize();
        }

        /**
         * Rescales at once if an image is already held; otherwise the new size only applies to the
         * next image.
         */
        public void setMaximumRenderSize(Dimension d) {
            this.maxImgSize = d;

            if (image != null) {
                scale();
                revalidate();
                repaint();
            }
        }

        /* (non-Javadoc)
         * @see com.norridex.cumulus.c6.iptc.panels.GenericComponent#updateContent(com.norridex.cumulus.ui.RecordCollection, com.norridex.cumulus.Field)
         */
        public void updateContent(RecordCollection recordCollection, Field field)
        {
            // A field without a value, or one whose value cannot be read, ends in setImage(null)
            // and clears the panel.
            if (field.getHasValue()) {
                try {
                    byte[] data = (byte[]) field.getValue();
                    setImageData(data);
                    return;
                } catch (CumulusException e) {
                    log.debug(e.getMessage(), e);
                }
            }
            setImage(null);
        }

        /**
         * Converts the stored bytes with Pixmap, then waits on tracker id 1 until the image is
         * fully loaded, because setImage scales it straight away.
         */
        private void setImageData(byte[] data) throws CumulusException {
            Pixmap myPixmap = new Pixmap(data);
            Image image =
                    Toolkit
                    .getDefaultToolkit()
                    .createImage(myPixmap.getAsJPEG(IMAGE_MAX_SIZE));
            tracker.addImage(image,1);
            try {
                tracker.waitForID(1);
            } catch(InterruptedException ie) {}
            tracker.removeImage(image);
            setImage(image);
        }

        /* (non-Javadoc)
         * @see com.norridex.cumulus.c6.iptc.panels.GenericComponent#saveContent(com.norridex.cumulus.Field, int)
         */
        public void saveContent(Field field, int saveMode) {
        }

        /* (non-Javadoc)
         * @see com.norridex.cumulus.c6.iptc.panels.GenericComponent#updateContent(com.norridex.cumulus.ui.RecordCollection, com.norridex.cumulus.c6.iptc.panels.DataManager.FieldValueCache, com.norridex.cumulus.GUID)
         */
        public void updateContent(RecordCollection recordCollection,
                DataManager.FieldValueCache fieldvaluecache, GUID guid) {

            // Shows a thumbnail only when every record has identical bytes. Example: three records
            // with equal bytes show the first record's data; if the second differs or has no
            // value, the panel is cleared.
            byte[] data = null;
            int counter = fieldvaluecache.countRecords();
            for (int i=0; i<counter; i++) {
                try {
                    Field f = fieldvaluecache.getField(i,guid);
                    if (f.getHasValue()) {
                        try {
                            byte[] dataTmp = (byte[])f.getValue();
                            // The first record's bytes become the reference value that every later
                            // record is compared with.
                            if (i==0)
                                data = dataTmp;
                            // If record 0 had no value, data stays null, so the first later record
                            // that has a value lands here and clears the panel.
                            if (data == null || !Arrays.equals(data,dataTmp)) {
                                setImage(null);
                                return;
                            }
                        } catch (CumulusException e) {
                            if (log.isDebugEnabled())
                                log.debug(e.getMessage(),e);
                            setImage(null);
                            return;
                        }
                    } else if (data != null) {
                        setImage(null);
                        return;
                    }
                } catch (CumulusException e) {
                    // Failing to get a record's field is logged at error level and clears the
                    // panel rather than showing a partial result.
                    log.error(e.getMessage(), e);
                    setImage(null);
                    return;
                }

            }
            // No record has a thumbnail: there is no data to read, so the panel is cleared.
            try {
                // Reached only when no mismatch was found; a zero record count also gets here with
                // data still null.
                if (data != null)
                    setImageData(data);
                else
                    setImage(null);
            } catch (CumulusException e) {
                log.error(e.getMessage(),e);
                setImage(null);
            }

        }

        /**
         * Error mode for this panel simply shows no thumbnail.
         */
        public void setError() {
            setImage(null);
        }

        /**
         * Expects raw thumbnail bytes as a byte array; null or undecodable data clears the panel.
         */
        public void updateContent(Object obj) {
            if (obj != null) {
                try {
                    setImageData((byte[])obj);
                } catch (CumulusException e) {
                    log.debug(e.getMessage(),e);
                    setImage(null);
                }
            } else {
                setImage(null);
            }
        }

    }
}
