/*
 * Builds a non-null StartpageModel for the user carried in the authorization context.
 */
package de.braretix.onx.person.business;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.person.shared.model.startpage.StartpageModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface StartpageService
{
    @Nonnull StartpageModel startpageForPerson(final AuthorizationCheckContextWithUserId authCtx);
}
