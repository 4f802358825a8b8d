package de.braretix.onx.validation.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import javax.annotation.Nonnull;

/**
 * Exception for transporting the constraint violations.
 *
 */
public class JucoConstraintViolationException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Not final because the no-arg constructor leaves it null.
     */
    private ImmutableSet<JucoConstraintViolation> _constraintViolations;

    /**
     * Required by GWT
     */
    @Deprecated
    public JucoConstraintViolationException() {
        // required by GWT
    }

    /**
     * @param constraintViolations the other constraint violations coming from a bean validator.
     */
    public JucoConstraintViolationException(
            @Nonnull final ImmutableSet<JucoConstraintViolation> constraintViolations) {
        _constraintViolations = constraintViolations;
    }

    @Nonnull
    public ImmutableSet<JucoConstraintViolation> getConstraintViolations() {
        return _constraintViolations;
    }

    @Override
    public String toString() {
        // getMessage is not overridden and stays null, so the violations show up only through
        // toString and the getter.
        return MoreObjects.toStringHelper(this)
                .add("constraintViolations", _constraintViolations)
                .toString();
    }


    /**
     * Checks if a constraint violation set is not empty
     * and if so throws a constraint violation exception.
     *
     * @param constraintViolations the violations to check for
     * @throws JucoConstraintViolationException when constraint violations are there to be checked
     */
    public static void check(@Nonnull final ImmutableSet<JucoConstraintViolation> constraintViolations)
            throws JucoConstraintViolationException {
        // An empty set returns normally. Any violation throws, with the whole set attached.
        if (!constraintViolations.isEmpty()) {
            throw new JucoConstraintViolationException(constraintViolations);
        }
    }
}
