/*
 * Equality term prefixed with "+", so field "type" and value "w" render "+type:w".
 */
package de.braretix.onx.searchnew.business.criteria;

public class MandatoryExpression<T> extends AbstractEqExpression<T> {

    public MandatoryExpression(final String fieldName, final T fieldValue) {
        super("+" + fieldName, fieldValue, null);
    }

}
