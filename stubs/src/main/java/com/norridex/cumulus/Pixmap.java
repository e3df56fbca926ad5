// Stand-in for the host's API: image data, handed out as JPEG.
package com.norridex.cumulus;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class Pixmap {

    private final byte[] data;

    public Pixmap(byte[] data) {
        this.data = data;
    }

    /** The image as JPEG, scaled down so that its longer side is at most maxSize. */
    public byte[] getAsJPEG(int maxSize) throws CumulusException {
        try {
            BufferedImage image = data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
            if (image == null) {
                throw new CumulusException("The data is no image");
            }
            double scale = Math.min(1.0, (double) maxSize / Math.max(image.getWidth(), image.getHeight()));
            int w = Math.max(1, (int) Math.round(image.getWidth() * scale));
            int h = Math.max(1, (int) Math.round(image.getHeight() * scale));
            BufferedImage rgb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, 0, 0, w, h, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(rgb, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new CumulusException(e.getMessage());
        }
    }
}
