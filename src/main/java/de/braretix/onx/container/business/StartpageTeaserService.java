/*
 * Builds the startpage component that shows entity teasers, using a component configuration and
 * the requesting user's authorization context.
 */
package de.braretix.onx.container.business;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.person.shared.model.startpage.EntityTeaserStartpageComponentConf;
import de.braretix.onx.person.shared.model.startpage.StartpageComponent;

import javax.annotation.Nonnull;

/**
 * Service to provide entity-teasers for the startpage
 */
public interface StartpageTeaserService{

	/**
	 * Never returns null; both the configuration and the user context are required.
	 */
	@Nonnull
	StartpageComponent getTeaserForStartpage(@Nonnull final EntityTeaserStartpageComponentConf conf,
			@Nonnull final AuthorizationCheckContextWithUserId context);

}
