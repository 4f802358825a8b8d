/*
 * Operand expression joining its children with a single space; brackets are appended unless false
 * is passed.
 */
package de.braretix.onx.searchnew.business.criteria;

public class WhitespaceOperandExpression extends OperandExpression {

    public WhitespaceOperandExpression() {
        this(true);
    }

    public WhitespaceOperandExpression(boolean appendBrackets) {
        super(" ", appendBrackets);
    }
}
