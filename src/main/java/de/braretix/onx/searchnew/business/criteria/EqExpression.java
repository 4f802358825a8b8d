/*
 * Public field:value term; the two-argument constructor renders it without a boost suffix.
 */
package de.braretix.onx.searchnew.business.criteria;

public class EqExpression<T> extends AbstractEqExpression<T> {

    public EqExpression(final String fieldName, final T fieldValue, final Float boosting) {
        super(fieldName, fieldValue, boosting);
    }

    public EqExpression(final String fieldName, final T fieldValue) {
        this(fieldName, fieldValue, null);
    }

}
