/*
 * Widens PersonValidator with an account-existence check marked visible for testing.
 */
package de.braretix.onx.person.business;

import com.google.common.annotations.VisibleForTesting;

import javax.annotation.Nullable;

public interface PersonTestValidator extends PersonValidator{
    @VisibleForTesting
    boolean accountExists(@Nullable String email);
}
