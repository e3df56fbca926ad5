// Stand-in for the host's API: the records of one catalog.
package com.norridex.cumulus;

public class CatalogCollection {

    private final Catalog catalog;

    CatalogCollection(Catalog catalog) {
        this.catalog = catalog;
    }

    public Catalog getCatalog() {
        return catalog;
    }
}
