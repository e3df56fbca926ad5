/*
 * Test base that starts the example host with the demo catalog and the plug-in on the Swing event
 * thread, then drives the plug-in's windows the way a user would. Tests select records by their
 * index in the collection and open the window through the main or the context menu item. They find
 * widgets either through the DataManager's private component maps or by walking the component
 * tree. For modal dialogs and file choosers, the test arms a 50 ms timer before the click that
 * blocks; the timer answers the dialog, and closeWindows stops any timer still running.
 */
package com.norridex.cumulus.c6.iptc;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Field;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.MultiCatalogCollection;
import com.norridex.cumulus.Record;
import com.norridex.cumulus.c6.iptc.widgets.DateChooser;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.ExampleHost;
import com.norridex.cumulus.ui.Menu;
import com.norridex.cumulus.ui.RecordCollection;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;

/** The example host's demo catalog, with the plug-in loaded as the host loads it. */
public abstract class HostTestBase {

    /**
     * The fields are set in startHost; JUnit makes a new instance for each test, so the two menu
     * items below are also new for each test.
     */
    protected Application application;
    protected CumulusSession session;
    protected Catalog catalog;
    protected RecordCollection collection;
    protected JMenuItem menuItem = new JMenuItem();
    protected JMenuItem contextItem = new JMenuItem();
    /** The answering timers, stopped after each test so none outlives it. */
    private static final List<Timer> timers = new ArrayList<>();

    @Before
    public void startHost() {
        // Builds everything in one event-thread call. The menu items and the context menu exist
        // before the plug-in is initialized, and the catalog opens only after that.
        edt(() -> {
            application = new Application();
            session = new CumulusSession();
            catalog = ExampleHost.createDemoCatalog(session);
            session.getUserContext().grant("$ModifyRecords", catalog);
            session.getUserContext().grant("$ManageUserMetadataTemplates", null);
            ExampleHost.addDemoTemplates(session);
            application.getMenuBar().add(2008, menuItem);
            Menu contextMenu = new Menu();
            contextMenu.add(2018, contextItem);
            collection = new RecordCollection(new MultiCatalogCollection(session), null, contextMenu);
            new IPTCWindowEJP().initialize(new EJPContext());
            application.openCatalog(collection, catalog);
        });
    }

    @After
    public void closeWindows() {
        edt(() -> {
            // Timers stop first, so that none fires into the next test or into a host that
            // startHost builds again in the same test.
            timers.forEach(Timer::stop);
            timers.clear();
            // Closes any popup that rightClick or a Template click left open; shownPopup reads
            // this selected path.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    protected interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the step on the event thread and waits for it. It must be called from a test thread,
     * because invokeAndWait throws an Error when called on the event thread.
     */
    protected static void edt(Step step) {
        Throwable[] failure = new Throwable[1];
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    step.run();
                } catch (Throwable t) {
                    // Everything is caught inside the runnable, so invokeAndWait itself only fails
                    // on interruption; the step's own failure is rethrown below.
                    failure[0] = t;
                }
            });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Errors, including JUnit's AssertionError, pass through unchanged so that assertion
        // failures report as usual; checked and runtime exceptions are wrapped.
        if (failure[0] instanceof Error) {
            throw (Error) failure[0];
        } else if (failure[0] != null) {
            throw new IllegalStateException(failure[0]);
        }
    }

    protected Record record(int index) {
        // The index runs over the records of every catalog open in the collection; a record added
        // to a second catalog comes after the demo records.
        return (Record) collection.getMultiCatalogCollection().getRecords().get(index);
    }

    protected void select(int... indices) {
        // The records are looked up on the test thread, and only the selection itself is handed to
        // the event thread. With no indices, the selection becomes empty.
        List records = new ArrayList();
        for (int i : indices) {
            records.add(record(i));
        }
        edt(() -> application.select(collection, records));
    }

    protected static IPTCWindow open(JMenuItem item) {
        // doClick runs inside invokeAndWait, so this returns only after the click's handlers have
        // finished, including any modal dialog they show; arm answer first in that case.
        edt(item::doClick);
        // Returns the first showing IPTCWindow in the order that Window.getWindows lists them, or
        // null if the click opened none.
        for (Window w : Window.getWindows()) {
            if (w instanceof IPTCWindow && w.isShowing()) {
                return (IPTCWindow) w;
            }
        }
        return null;
    }

    protected IPTCWindow open(int... indices) {
        select(indices);
        return open(menuItem);
    }

    /** The value stored in the catalog, or null. */
    protected Object stored(int index, GUID id) {
        try {
            Field field = record(index).getFields().getFieldByID(id);
            // A field with getHasValue false counts as null, so a value that was cleared and saved
            // reads back as null.
            return field.getHasValue() ? field.getValue() : null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected static Object get(Object o, String name) {
        // Walks from the runtime class up to Object. The first class that declares the name wins,
        // so a field in a subclass hides one with the same name in a superclass.
        for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        // Reached only when no class in the chain declares the name; the message is the field
        // name.
        throw new IllegalArgumentException(name);
    }

    /** The component that the window's DataManager registered for the field. */
    protected static Object registered(IPTCWindow w, String map, GUID id) {
        // The map named by map is read from the DataManager by reflection. It holds components as
        // keys and field GUIDs as values, so this is a linear search on the value that returns its
        // key, or null when no component has that GUID.
        for (Iterator i = ((Map) get(w.getDataManager(), map)).entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            if (id.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    protected static JTextComponent text(IPTCWindow w, GUID id) {
        return (JTextComponent) registered(w, "textComponents", id);
    }

    protected static DateChooser date(IPTCWindow w, GUID id) {
        return (DateChooser) registered(w, "dateChoosers", id);
    }

    protected static JList list(IPTCWindow w, GUID id) {
        // Generic components wrap their widget; the list and the combo box are reached through the
        // wrapper fields named list and jComboBox.
        return (JList) get(registered(w, "genericComponents", id), "list");
    }

    protected static JComboBox combo(IPTCWindow w, GUID id) {
        return (JComboBox) get(registered(w, "genericComponents", id), "jComboBox");
    }

    protected static Object hint(Object component) {
        // The tests expect "multiple values", "field missing" or an empty string in this client
        // property.
        return ((JComponent) component).getClientProperty("backgroundText");
    }

    protected static List elements(JList list) {
        List result = new ArrayList();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            result.add(list.getModel().getElementAt(i));
        }
        return result;
    }

    /**
     * Depth-first and pre-order: each child is tested before its own children, and the first match
     * is returned. The container c itself is never tested.
     */
    protected static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A button by its text or, on a toolbar, by its action's name. */
    protected static JButton button(Container c, String text) {
        // && binds tighter than ||, so the null check guards only the action-name test.
        return find(c, JButton.class, b -> text.equals(b.getText())
                || b.getAction() != null && text.equals(b.getAction().getValue(Action.NAME)));
    }

    protected static void click(AbstractButton button) {
        edt(() -> {
            // Closes any open popup before the click, so that a popup shown by this click, such as
            // the Template menu, is the only one that shownPopup sees.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            button.doClick();
        });
    }

    protected static void setText(JTextComponent c, String text) {
        edt(() -> c.setText(text));
    }

    /** Presses a shortcut as the window's key bindings route it. */
    protected static void press(IPTCWindow w, KeyStroke key) {
        // Uses the first toolbar in the content pane. Its WHEN_IN_FOCUSED_WINDOW bindings map the
        // key stroke to an action name, and its action map maps that name to the action; both
        // lookups run on the test thread.
        JToolBar toolBar = find(w.getContentPane(), JToolBar.class, t -> true);
        Object name = toolBar.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(key);
        Action action = toolBar.getActionMap().get(name);
        edt(() -> {
            // A disabled action is skipped, as Swing's own key dispatch would skip it.
            if (action.isEnabled()) {
                action.actionPerformed(new ActionEvent(toolBar, ActionEvent.ACTION_PERFORMED, (String) name));
            }
        });
    }

    /** The popup that a right click on the component shows, on its tab. */
    protected static JPopupMenu rightClick(Component c) {
        JTabbedPane tabs = (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, c);
        // Selects the tab whose page holds c, so that c is showing when the popup opens. If c is
        // not inside a tabbed pane, tabs is null and the loop does nothing.
        for (int i = 0; tabs != null && i < tabs.getTabCount(); i++) {
            if (SwingUtilities.isDescendingFrom(c, tabs.getComponentAt(i))) {
                int tab = i;
                edt(() -> tabs.setSelectedIndex(tab));
            }
        }
        // A single button-3 click at (5, 5) inside c, with popupTrigger false.
        edt(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON3)));
        return shownPopup();
    }

    protected static JPopupMenu shownPopup() {
        MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
        // Read on the calling thread. The first element of the selected path is taken as the
        // popup, and null means none is open.
        return path.length > 0 ? (JPopupMenu) path[0] : null;
    }

    /** The texts of a menu's items and submenus, in order. */
    protected static List texts(MenuElement menu) {
        List result = new ArrayList();
        for (MenuElement e : menu.getSubElements()) {
            // Every sub-element is cast to JMenuItem; a submenu is a JMenu, which is a JMenuItem,
            // so its own text is listed but not its entries.
            result.add(((JMenuItem) e).getText());
        }
        return result;
    }

    protected static JMenuItem item(MenuElement menu, String text) {
        for (MenuElement e : menu.getSubElements()) {
            if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) {
                return (JMenuItem) e;
            }
            // Descends into every element, so an entry inside a grouped submenu, such as Kiel
            // under a group label, is still found. For a JMenu, the sub-element is its popup,
            // whose sub-elements are the entries.
            JMenuItem found = item(e, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The date chooser's typing field loses focus. */
    protected static void leave(DateChooser chooser) {
        // The first text field inside the chooser is taken as its typing field.
        JTextField field = find(chooser, JTextField.class, f -> true);
        edt(() -> {
            for (FocusListener l : field.getFocusListeners()) {
                // Only listeners whose classes are declared inside DateChooser get the event, so
                // the look and feel's focus listeners never see it. This imitates focus loss
                // without moving real focus.
                if (l.getClass().getEnclosingClass() == DateChooser.class) {
                    l.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
                }
            }
        });
    }

    /**
     * Answers the next modal question as a user would, from a timer: does what first asks on the
     * dialog, then presses the button. Returns the texts the dialog showed.
     */
    protected static List answer(String buttonText, Consumer<JDialog> first) {
        List seen = new ArrayList();
        // Repeats every 50 ms until a matching dialog appears. The ticks run on the event thread,
        // even while the click that raised the dialog is still blocked in its modal loop.
        Timer timer = new Timer(50, null);
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JDialog && ((JDialog) w).isModal()) {
                    JButton b = button(w, buttonText);
                    if (b != null) {
                        // Stops before anything else, so that a later tick cannot answer the same
                        // dialog twice.
                        timer.stop();
                        JOptionPane pane = find(w, JOptionPane.class, p -> true);
                        if (pane != null) {
                            // The option pane's message comes first and the first label with text
                            // comes second, so seen.get(0) is the message whenever the dialog is
                            // an option pane.
                            seen.add(pane.getMessage());
                        }
                        JLabel label = find(w, JLabel.class, l -> l.getText() != null);
                        if (label != null) {
                            seen.add(label.getText());
                        }
                        // first runs before the button is pressed, so it can type into or click
                        // inside the still-open dialog.
                        first.accept((JDialog) w);
                        b.doClick();
                        return;
                    }
                }
            }
        });
        start(timer);
        // The list is filled later, on the event thread; read it only after the blocking click has
        // returned.
        return seen;
    }

    protected static List answer(String buttonText) {
        return answer(buttonText, d -> { });
    }

    /** Picks the file in the next file chooser. */
    protected static void choose(File file) {
        Timer timer = new Timer(50, null);
        timer.addActionListener(e -> {
            for (Window w : Window.getWindows()) {
                // Matches any showing window that holds a file chooser, modal or not.
                JFileChooser chooser = w.isShowing() ? find(w, JFileChooser.class, c -> true) : null;
                if (chooser != null) {
                    timer.stop();
                    chooser.setSelectedFile(file);
                    // approveSelection ends the chooser as an approved choice of file.
                    chooser.approveSelection();
                    return;
                }
            }
        });
        start(timer);
    }

    private static void start(Timer timer) {
        // Registering and starting on the event thread keeps the static list there; closeWindows
        // stops what is registered.
        edt(() -> {
            timers.add(timer);
            timer.start();
        });
    }
}
