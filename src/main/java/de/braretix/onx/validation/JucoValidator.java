package de.braretix.onx.validation;

import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.validation.shared.model.JucoConstraintViolation;

import javax.annotation.Nonnull;

/**
 * Interface for encapsulating the validation
 * of business objects.
 *
 */
public interface JucoValidator {

    /**
     * Validates the business object by the given
     * validation groups.
     *
     * Every constraint violation context is attached to the constraint violation.
     *
     * @param authCtx the authentification context
     * @param object the object that needs to be validated
     * @param groups the groups used for the validation
     * @return (non null) the set constraint violtions for this object
     */
    @Nonnull
    ImmutableSet<JucoConstraintViolation> validate(
            @Nonnull AuthorizationCheckContextWithUserId authCtx,
            @Nonnull Object object, @Nonnull Class<?>... groups
            );
}
