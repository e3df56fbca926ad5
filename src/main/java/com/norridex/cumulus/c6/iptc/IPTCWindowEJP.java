/*
 * Plugs an IPTC editing dialog into the host application. initialize hooks a main-menu item and,
 * through a catalog listener, a context-menu item of each opened record collection. Both items
 * open an IPTCWindow on the application's current record collection, or show a localized message
 * when it holds no records. Selection listeners enable each item only while the collection in the
 * selection event has selected records. The registry map shared by the listeners keeps the
 * context-menu wiring to once per collection, until that collection has no catalogs left.
 */
package com.norridex.cumulus.c6.iptc;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.ejp.AbstractEJP;
import com.norridex.cumulus.ejp.EJPContext;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.Menu;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.RecordCollection;
import com.norridex.cumulus.ui.event.ActionHandler;
import com.norridex.cumulus.ui.event.CatalogEvent;
import com.norridex.cumulus.ui.event.CatalogListener;
import com.norridex.cumulus.ui.event.SelectionEvent;
import com.norridex.cumulus.ui.event.SelectionListener;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class IPTCWindowEJP extends AbstractEJP {
    
    /** Get log4j-logger */
    private static final Logger log = Logging.getLogger(IPTCWindowEJP.class);

    /**
     * Set in initialize and read later by the handlers; it is null until initialize has run.
     */
    private Application application = null;
    /**
     * Used as a set: each record collection maps to itself, and a non-null lookup means that
     * collection's context menu is already wired.
     */
    Map recordCollectionRegistry = new HashMap();

        private BundleHelper bundleHelper = BundleHelper.getInstance(getClass().getClassLoader());
    /**
     * EJP-ID of this plugin
     */
    public static final String IPTC_EJP_ID = "com.norridex.cumulus.ejp.iptceditor";

    /**
     * {@inheritDoc}
     */
    public String getID() {

        return IPTC_EJP_ID;
    }

    /**
     * {@inheritDoc}
     */
    public String getName() {

        return "IPTC Window";
    }

    /**
     * {@inheritDoc}
     */
    public void initialize(EJPContext context) {

        super.initialize(context);
        
        this.application = Application.getInstance();
        // The numeric id is the lookup key in the application's menu bar; if no item carries it,
        // null comes back, and only the catalog listener below is installed.
        MenuItem iptcWindowMenuItem = 
        		application.getMenuBar().findMenuItem(2008);
        
        if(iptcWindowMenuItem != null) {
        
            iptcWindowMenuItem.setActionHandler(new ActionHandler() {

                    public void handleAction(ActionEvent event) {

                    	RecordCollection selectedRecords = 
                    		application.getCurrentRecordCollection();
                    	
                        // A null collection or one with zero records leads to the message dialog
                        // instead of an empty editor.
                        if(selectedRecords!=null && selectedRecords.countRecords() > 0) {
                        	
                            IPTCWindow win = new IPTCWindow(
                            		  null,
                            		  false,
                            		  bundleHelper.getStringFromBundle
                            		  			("iptc.dialog.title.label",false), 
                            		  selectedRecords);
                            win.showDialogAndKeepMinimumSize();
                        }
                        else {
                            JOptionPane.showMessageDialog(null,
                                    bundleHelper.getStringFromBundle
                                    			("iptc.dialog.error.selectrecord.label",false));
                        }
                    }
                });

        	application.addRecordSelectionListener(
        			
                    new SelectionListener() {

                        public void selectionChanged(SelectionEvent event) {

                            RecordCollection rc = event.getRecordCollection();
                            // A null collection counts as zero selected records, so the item is
                            // disabled rather than the listener failing.
                            int recordcount = (rc != null) 
                            					? rc.getSelectedRecords().countRecords() 
                            					: 0;
                            iptcWindowMenuItem.setEnabled(recordcount > 0);
                        }
                    });
        }
        
        // Registered whether or not the main-menu item was found, so every catalog that opens
        // still gets its context-menu item wired.
        application.addCatalogListener(new CatalogListener() {

            public void catalogOpened(CatalogEvent rcevent) {
                RecordCollection rc = rcevent.getRecordCollection();
                installMenuItem(rc);
            }

            public void catalogClosed(CatalogEvent rcevent) {
                RecordCollection rc = rcevent.getRecordCollection();
                // The entry is dropped only once the collection holds no catalogs; a later
                // catalogOpened for it then wires its context menu again.
                if(rc != null && rc.countCatalogs() == 0) {
                    recordCollectionRegistry.remove(rc);
                }
            }

        });
    }

    
    /**
     * Wires the context-menu item of a collection the first time it is seen; later calls for the
     * same collection do nothing because of the registry check.
     */
    private void installMenuItem(RecordCollection rc) {
    	if(recordCollectionRegistry.get(rc) == null) {
    		// Registered before the menu lookup, so a collection whose context menu has no such
    		// item is not searched again on the next catalogOpened.
    		recordCollectionRegistry.put(rc, rc);
    		Menu contextMenu=rc.getContextMenu();

    		MenuItem iptcEditorMenuItem = contextMenu.findMenuItem(2018);

    		if(iptcEditorMenuItem != null) {
    			// Enabled at install time; the selection listener added below then switches it on
    			// or off with the selection count.
    			iptcEditorMenuItem.setEnabled(true);
				iptcEditorMenuItem.setActionHandler(new ActionHandler() {
					
					public void handleAction(ActionEvent event) {
						// Reads the application's current collection at click time, not the rc
						// this item was installed for.
						RecordCollection selectedRecords = application.getCurrentRecordCollection();
						if(selectedRecords!=null && selectedRecords.countRecords() > 0) {
							IPTCWindow win = new IPTCWindow(
									null, 
									false, 
									bundleHelper.getStringFromBundle
												("iptc.dialog.title.label",false), 
									selectedRecords);
							win.showDialogAndKeepMinimumSize();
						}
						else {
							JOptionPane.showMessageDialog(null, 
									bundleHelper.getStringFromBundle
												("iptc.dialog.error.selectrecord.label",false));
						}
					}
				});
    			application.addRecordSelectionListener(new SelectionListener() {
    				
    				public void selectionChanged(SelectionEvent event) {
    					RecordCollection rc = event.getRecordCollection();
    					int recordcount = (rc != null) ? rc.getSelectedRecords().countRecords() : 0;
    					iptcEditorMenuItem.setEnabled(recordcount > 0);
    				}
    			});
    		}
    	}
    }

}
