// Stand-in for the host's API: names the record collection that an event concerns.
package com.norridex.cumulus.ui.event;

import com.norridex.cumulus.ui.RecordCollection;

public class CatalogEvent {

    private final RecordCollection recordCollection;

    public CatalogEvent(RecordCollection recordCollection) {
        this.recordCollection = recordCollection;
    }

    public RecordCollection getRecordCollection() {
        return recordCollection;
    }
}
