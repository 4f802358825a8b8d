/*
 * Base for boolean-style expressions that join their child criteria with an operand. Children
 * render in insertion order with the operand between them, and the whole expression is wrapped in
 * brackets only when bracketing is enabled and there are at least two children.
 */
package de.braretix.onx.searchnew.business.criteria;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Iterator;

import javax.annotation.Nonnull;

public abstract class OperandExpression implements Criterion {

    private final String _operand;

    private final Collection<Criterion> _criterionList = Lists.newArrayList();

    /**
     * When false, brackets are never added, whatever the number of children.
     */
    private final boolean _appendBrackets;

    protected OperandExpression(@Nonnull final String operand, boolean appendBrackets) {
        if (operand == null) {
            throw new IllegalArgumentException("Operand must not be null");
        }

        _operand = operand;
        _appendBrackets = appendBrackets;
    }

    protected OperandExpression(@Nonnull final String operand) {
        this(operand, true);
    }

    public void add(@Nonnull final Criterion criterion) {
        _criterionList.add(Preconditions.checkNotNull(criterion));
    }

    public void addAll(@Nonnull final Collection<Criterion> cs) {
        // The immutable copy rejects null elements before anything is added.
        _criterionList.addAll(ImmutableList.copyOf(cs));
    }

    public boolean isEmpty() {
        return _criterionList.isEmpty();
    }

    @Override
    public String toSolrQuery() {
        StringBuilder result = new StringBuilder();

        Iterator<Criterion> iterator = _criterionList.iterator();

        // Children "a:1" and "b:2" with "OR" give "(a:1 OR b:2)"; a single child gives "a:1"
        // unbracketed; no children give an empty string.
        boolean appendBrackets = _criterionList.size() > 1 && _appendBrackets;
        if (appendBrackets) {
            result.append("(");
        }

        while (iterator.hasNext()) {
            result.append(iterator.next().toSolrQuery());
            if (iterator.hasNext()) {
                // A blank operand such as " " is inserted unchanged, with no extra padding, while
                // a word operand gets a space on each side.
                if (_operand.trim().isEmpty()) {
                    result.append(_operand);
                } else {
                    result.append(" ").append(_operand).append(" ");
                }
            }
        }

        if (appendBrackets) {
            result.append(")");
        }

        return result.toString();

    }

    /**
     * Mirrors toSolrQuery so the expression reads as its query text when printed.
     */
    @Override
    public String toString() {
        return toSolrQuery();
    }
}
