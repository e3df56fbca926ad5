// Stand-in for the maker's helper library: reads a plug-in's texts and icons from the
// "bundle" resource bundle of the plug-in's class loader.
package com.norridex.common.utils.ui.swing.helper;

import java.net.URL;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

public class BundleHelper {

    private static final Map instances = new HashMap();

    /** The host's language ids, by position: 0 English, 1 German, 2 French, 3 Italian, 4 Spanish. */
    private static final String[] LANGUAGES = { "en", "de", "fr", "it", "es" };

    private final ClassLoader loader;
    private final ResourceBundle bundle;

    private BundleHelper(ClassLoader loader) {
        this.loader = loader;
        this.bundle = ResourceBundle.getBundle("bundle", Locale.getDefault(), loader);
    }

    public static synchronized BundleHelper getInstance(ClassLoader loader) {
        BundleHelper helper = (BundleHelper) instances.get(loader);
        if (helper == null) {
            helper = new BundleHelper(loader);
            instances.put(loader, helper);
        }
        return helper;
    }

    public String getStringFromBundle(String key) {
        return getStringFromBundle(key, false, null);
    }

    public String getStringFromBundle(String key, boolean html) {
        return getStringFromBundle(key, html, null);
    }

    public String getStringFromBundle(String key, Object[] args) {
        return getStringFromBundle(key, false, args);
    }

    /**
     * The text of the key, formatted with args when given; a missing key gives the key itself.
     * The boolean is taken to ask for the text as HTML, as a multi-line label would want it.
     */
    public String getStringFromBundle(String key, boolean html, Object[] args) {
        String text;
        try {
            text = bundle.getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
        if (args != null) {
            text = MessageFormat.format(text, args);
        }
        return html ? "<html>" + text + "</html>" : text;
    }

    /** The icon of the class-loader resource that the key's text names, or null where there is none. */
    public ImageIcon getImageIconFromBundle(String key) {
        URL url = loader.getResource(getStringFromBundle(key));
        return url == null ? null : new ImageIcon(url);
    }

    public static int getCumulusLanguageId(Locale locale) {
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equals(locale.getLanguage())) {
                return i;
            }
        }
        return 0;
    }
}
