/*
 * Wraps a criterion in a nested Solr join query that maps documents from one field to another.
 */
package de.braretix.onx.searchnew.business.criteria;

import javax.annotation.Nonnull;

/**
 * Creates a SolrQuery for joining partial data on another core or table
 */
public class JoinExpression implements Criterion {

    private final String _fromField;

    private final String _toField;

    private final Criterion _criterion;

    public JoinExpression(@Nonnull final String fromField, @Nonnull final String toField, @Nonnull final Criterion criterion) {
        this._fromField = fromField;
        this._toField = toField;
        this._criterion = criterion;
    }

    @Override
    public String toSolrQuery() {
        final StringBuffer sb = new StringBuffer("_query_:\"{!join from=");
        // For from "id", to "ref" and criterion "a:b" this produces _query_:"{!join from=id to=ref
        // v='a:b'}".
        sb.append(_fromField).append(" to=").append(_toField).append(" v='").append(_criterion.toSolrQuery()).append("'}\"");
        return sb.toString();
    }

}
