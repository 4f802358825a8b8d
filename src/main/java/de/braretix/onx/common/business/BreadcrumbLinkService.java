/*
 * Builds breadcrumb links for server item kinds through overloads, so the static type of the
 * argument picks the method. Album, album image and workstream links also take localized messages,
 * and the workstream link takes an authorization context with locale as well. All parameters and
 * results are declared non-null.
 */
package de.braretix.onx.common.business;

import de.braretix.onx.album.shared.server.model.AlbumImageItem;
import de.braretix.onx.album.shared.server.model.AlbumItem;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.common.shared.model.Link;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.survey.shared.server.model.SurveyItem;
import de.braretix.onx.videolink.shared.server.model.VideolinkItem;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;

import javax.annotation.Nonnull;

public interface BreadcrumbLinkService {

	@Nonnull
	Link link(@Nonnull AlbumItem item, @Nonnull LocalizedMessages locMessages);

	@Nonnull
	Link link(@Nonnull AlbumImageItem item, @Nonnull LocalizedMessages locMessages);

	@Nonnull
	Link link(@Nonnull EntityItem item);

	@Nonnull
	Link link(@Nonnull ProfileItem item);

	@Nonnull
	Link link(@Nonnull SurveyItem item);

	@Nonnull
	Link link(@Nonnull VideolinkItem item);

	/**
	 * The only overload that needs an authorization context, so callers must have one with a
	 * locale ready.
	 */
	@Nonnull
	Link link(@Nonnull WorkstreamItem item, @Nonnull LocalizedMessages locMessages, @Nonnull AuthorizationCheckContextWithLocale context);

}
