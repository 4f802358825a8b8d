/*
 * Common type of all attribute inputs; callers branch on the concrete kind by passing an
 * InputVisitor to accept instead of testing types.
 */
package de.braretix.onx.common.shared.model.attributes;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

public interface Input extends Serializable {

    /**
     * A new input kind needs a visit method here, which every visitor then has to implement.
     */
    @ParametersAreNonnullByDefault
    public static interface InputVisitor<T> {

        @Nonnull
        T visit(SelectionInput input);

        @Nonnull
        T visit(TextInput input);

        @Nonnull
        T visit(TextAreaInput input);

        @Nonnull
        T visit(PersonSuggestInput input);

        @Nonnull
        T visit(NumberInput input);

        @Nonnull
        T visit(ArithmeticOperationInput input);
    }

    @Nonnull
    <T> T accept(@Nonnull InputVisitor<T> visitor);
}
