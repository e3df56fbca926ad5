// Stand-in for the host's API: told when the record selection changes.
package com.norridex.cumulus.ui.event;

public interface SelectionListener {

    public void selectionChanged(SelectionEvent e);
}
