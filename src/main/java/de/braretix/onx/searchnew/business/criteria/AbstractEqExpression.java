/*
 * Renders a single field:value Solr term, optionally followed by a boost factor.
 */
package de.braretix.onx.searchnew.business.criteria;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

abstract class AbstractEqExpression<T> implements Criterion {

    private final String _fieldName;

    private final T _fieldValue;

    private final Float _boosting;

    public AbstractEqExpression(@Nonnull final String fieldName, @Nonnull final T fieldValue, @Nullable final Float boosting) {

        // Rejects null name or value at runtime, since the annotations alone do not enforce it.
        if ((fieldName == null) || (fieldValue == null)) {
            throw new IllegalArgumentException("Field name or field value must not be null!");
        }

        this._fieldName = fieldName;
        this._fieldValue = fieldValue;
        this._boosting = boosting;
    }

    @Override
    public String toSolrQuery() {

        StringBuffer sb = new StringBuffer();
        // The value is rendered via toString, so field "type" and value 3 give "type:3".
        sb.append(this._fieldName).append(":").append(this._fieldValue.toString());

        // With boost 2.0 the output becomes "type:3^2.0".
        if (_boosting != null) {
            sb.append("^").append(_boosting);
        }

        return sb.toString();
    }

}
