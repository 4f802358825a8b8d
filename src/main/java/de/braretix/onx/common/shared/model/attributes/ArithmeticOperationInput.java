/*
 * Input whose value is computed from other attributes, given as a set of field ids, combined with
 * one Operator. Operator and OperatorVisitor form a second double dispatch, so callers handle each
 * operator in their own visitor; PLUS is the only constant. createFromFieldNames builds the id set
 * from plain strings. The nested visitor reports which input kinds may serve as operands.
 */
package de.braretix.onx.common.shared.model.attributes;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ArithmeticOperationInput implements Input {

    /**
     * Each constant must implement accept, which dispatches to its matching OperatorVisitor
     * method, so a new constant also needs a new visitor method.
     */
    public static enum Operator {
        PLUS {
            @Override
            public <T> T accept(OperatorVisitor<T> visitor) {
                return visitor.visitPlus();
            }
        };

        @Nonnull
        public abstract <T> T accept(@Nonnull OperatorVisitor<T> visitor);

    }

    public static interface OperatorVisitor<T> {

        @Nonnull
        T visitPlus();

    }

    private static final long serialVersionUID = 1L;

    private ImmutableSet<DynamicAttributeId> _fields;

    private Operator _operator;

    @Deprecated
    public ArithmeticOperationInput() {
    }

    public ArithmeticOperationInput(@Nonnull Operator operator, @Nonnull ImmutableSet<DynamicAttributeId> fields) {
        // An empty set is rejected, so an instance built through this constructor always has at
        // least one operand.
        if (fields.isEmpty()) {
            throw new IllegalArgumentException("At least one field is required");
        }
        _operator = operator;
        _fields = fields;
    }

    @Nonnull
    public ImmutableSet<DynamicAttributeId> getFields() {
        return _fields;
    }

    @Nonnull
    public Operator getOperator() {
        return _operator;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("operator", _operator).add("fields", _fields).toString();
    }

    @Override
    public <T> T accept(InputVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Nonnull
    public static ArithmeticOperationInput createFromFieldNames(@Nonnull Operator operator,
            @Nonnull ImmutableSet<String> fieldNames) {
        // Each name becomes one DynamicAttributeId in the same order; an empty name set reaches
        // the constructor and throws IllegalArgumentException.
        ImmutableSet<DynamicAttributeId> fields = FluentIterable.from(fieldNames).transform(
                new Function<String, DynamicAttributeId>() {

                    @Override
                    public DynamicAttributeId apply(@Nullable String input) {
                        // An ImmutableSet cannot hold null, so this branch only honours the
                        // nullable Function contract.
                        return input == null ? null : new DynamicAttributeId(input);
                    }
                }).toSet();
        return new ArithmeticOperationInput(operator, fields);
    }

    /**
     * Singleton visitor that answers whether an attribute with the visited input may be an operand
     * of an arithmetic input; NumberInput is the only kind that yields TRUE.
     */
    public static enum IsSourceForArithmeticOperationInputVisitor implements Input.InputVisitor<Boolean> {
        VISITOR_INSTANCE;

        @Override
        public Boolean visit(SelectionInput input) {
            return Boolean.FALSE;
        }

        @Override
        public Boolean visit(TextInput input) {
            return Boolean.FALSE;
        }

        @Override
        public Boolean visit(TextAreaInput input) {
            return Boolean.FALSE;
        }

        @Override
        public Boolean visit(PersonSuggestInput suggestInput) {
            return Boolean.FALSE;
        }

        @Override
        public Boolean visit(NumberInput numberInput) {
            return Boolean.TRUE;
        }

        @Override
        public Boolean visit(ArithmeticOperationInput input) {
            return Boolean.FALSE;
        }
    }

}
