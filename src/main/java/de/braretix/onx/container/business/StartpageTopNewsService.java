/*
 * Builds the startpage component listing top newsfeed news for the user described by the given
 * authorization context.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.person.shared.model.startpage.StartpageComponent;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Service to provide Newsfeed-TopNews for the startpage
 */
@ParametersAreNonnullByDefault
public interface StartpageTopNewsService {

	/**
	 * Never returns null, and the context must carry a user ID.
	 */
	@Nonnull
	StartpageComponent getTopNewsForStartpage(final AuthorizationCheckContextWithUserId context);

}
