/*
 * Operand expression joining its criteria with " AND ".
 */
package de.braretix.onx.searchnew.business.criteria;

public class AndExpression extends OperandExpression {

    public AndExpression() {
        super("AND");
    }

}
