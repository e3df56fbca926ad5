// Stand-in for the host's API: what a menu item runs when it is chosen.
package com.norridex.cumulus.ui.event;

import java.awt.event.ActionEvent;

public interface ActionHandler {

    public void handleAction(ActionEvent e);
}
