/*
 * Opens, on a right-click, a one-item popup whose entry fills in the current time. A DateChooser
 * receives a Date through setValue, and any text component receives the current time as text. The
 * two constructors admit only those two types, so the action's else branch only ever sees a
 * JTextComponent.
 */
package com.norridex.cumulus.c6.iptc.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.c6.iptc.widgets.DateChooser;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.JTextComponent;

class MouseAdapterForTimeChoosePicks extends MouseAdapter {
    private final Component dateField;
    /**
     * Static, so every instance shares one bundle helper, created when the class is loaded.
     */
    private static BundleHelper bundleHelper = BundleHelper.getInstance( MouseAdapterForTimeChoosePicks.class.getClassLoader() );

    public MouseAdapterForTimeChoosePicks( DateChooser dateField )
    {
        this.dateField = dateField;
    }

    public MouseAdapterForTimeChoosePicks( JTextComponent dateField )
    {
        this.dateField = dateField;
    }

    /**
     * Builds a new menu on every call. It is shown at the event's x and y relative to dateField,
     * which places it at the pointer only when this listener is attached to dateField itself.
     */
    private void buildPopup( final MouseEvent mouseEvent )
    {
        JPopupMenu popup = new JPopupMenu();
        JMenuItem menuItemNow = new JMenuItem( bundleHelper.getStringFromBundle( "iptc.dialog.time.now.label", false));
        menuItemNow.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // The branch matches the constructor that was used. Text fields get only the time,
                // formatted with the default time style and locale of DateFormat.getTimeInstance,
                // not the date.
                if( dateField instanceof DateChooser )
                {
                    DateChooser dateChooser = (DateChooser) dateField;
                    dateChooser.setValue( new Date() );
                }
                else
                {
                    ((JTextComponent)dateField).setText( DateFormat.getTimeInstance().format( new Date() ) );
                }


            }
        } );
        popup.add( menuItemNow );

        popup.show( dateField, mouseEvent.getX(), mouseEvent.getY() );
    }

    public void mouseClicked( MouseEvent mouseEvent )
    {
        // Only a right-click builds the popup; every other click is ignored.
        if( !ComponentHelper.isRightMouseButton(mouseEvent) )
            return;

       buildPopup(mouseEvent);
    }
}
