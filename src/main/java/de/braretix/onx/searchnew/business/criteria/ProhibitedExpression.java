/*
 * Renders the parent eq clause with a minus sign prepended to the field name and the whole clause
 * wrapped in parentheses.
 */
package de.braretix.onx.searchnew.business.criteria;

import javax.annotation.Nonnull;

/**
 * Inverts an eq expression.
 */
public class ProhibitedExpression<T> extends AbstractEqExpression<T> {
    public ProhibitedExpression(@Nonnull String fieldName, @Nonnull T fieldValue) {
        super("-" + fieldName, fieldValue, null);
    }

    @Override
    public String toSolrQuery() {
        return "(" + super.toSolrQuery() + ")";
    }
}
