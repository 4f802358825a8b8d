/*
 * Negates any criterion by prepending a minus sign to its rendered query; unlike
 * ProhibitedExpression, no parentheses are added.
 */
package de.braretix.onx.searchnew.business.criteria;

import javax.annotation.Nonnull;

public class UnaryNotExpression implements Criterion {

    private final Criterion _criterion;

    public UnaryNotExpression(@Nonnull Criterion criterion) {
        _criterion = criterion;
    }

    @Override
    public String toSolrQuery() {
        return "-" + _criterion.toSolrQuery();
    }
}
