/*
 * Renders an inclusive range clause on one field, rejecting null bounds or a null or empty field
 * name at construction.
 */
package de.braretix.onx.searchnew.business.criteria;

public class RangeExpression<T> implements Criterion {

    private final T _minValue;

    private final T _maxValue;

    private final String _fieldName;

    public RangeExpression(String fieldName, T minValue, T maxValue) {
        // Both bounds are checked before the field name, so a call with all three invalid reports
        // the null values.
        if (minValue == null || maxValue == null) {
            throw new IllegalArgumentException("The values for a range expression must not be null!");
        }
        if (fieldName == null || fieldName.isEmpty()) {
            throw new IllegalArgumentException("The field name must not be null or empty");
        }

        _fieldName = fieldName;
        _minValue = minValue;
        _maxValue = maxValue;
    }

    @Override
    public String toSolrQuery() {
        StringBuffer result = new StringBuffer();
        // Bounds are rendered with their toString, so field age with bounds 18 and 30 gives
        // age:[18 TO 30].
        result.append(_fieldName).append(":[").append(_minValue).append(" TO ").append(_maxValue).append("]");
        return result.toString();
    }
}
