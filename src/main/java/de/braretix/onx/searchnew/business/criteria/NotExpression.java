/*
 * Operand expression joining criteria with " NOT "; only constructible within this package.
 */
package de.braretix.onx.searchnew.business.criteria;

public class NotExpression extends OperandExpression {

    NotExpression() {
        super("NOT");
    }

}
