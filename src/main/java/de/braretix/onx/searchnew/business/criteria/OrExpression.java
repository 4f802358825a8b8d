/*
 * Operand expression joining its criteria with " OR ".
 */
package de.braretix.onx.searchnew.business.criteria;

public class OrExpression extends OperandExpression {

    public OrExpression() {
        super("OR");
    }

}
