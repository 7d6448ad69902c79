package com.lanveto.ks_engine.models;

/**
 * {@link KSModelQuerySection}, which represents an SQL WHERE query in text form.
 * Note: There is NO guarantee that this query representation is identical to the one returned from QUERY!!!
 */
public final class KSTreeModelToWhereQuerySection implements KSModelQuerySection {


    private final String queryRepresentation;

    /**
     * Package-private, so only this package creates sections; the text is stored as given, null
     * included.
     */
    KSTreeModelToWhereQuerySection(String queryRepresentation) {
        this.queryRepresentation = queryRepresentation;
    }

    @Override
    public String getQueryRepresentation() {
        return queryRepresentation;
    }
}
