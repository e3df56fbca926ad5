// Stand-in for the host's API: names the record collection that an event concerns.
package com.norridex.cumulus.ui.event;

import com.norridex.cumulus.ui.RecordCollection;

public class SelectionEvent {

    private final RecordCollection recordCollection;

    public SelectionEvent(RecordCollection recordCollection) {
        this.recordCollection = recordCollection;
    }

    public RecordCollection getRecordCollection() {
        return recordCollection;
    }
}
