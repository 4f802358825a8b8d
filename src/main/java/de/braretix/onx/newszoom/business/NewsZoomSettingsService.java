/*
 * Declares the NewsZoom settings operations for the tenant in an authorization context: reading
 * the settings with their sections, changing the global settings, and changing sections in one
 * batch of updates, additions and deletions.
 */
package de.braretix.onx.newszoom.business;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.newszoom.business.model.NewsZoomSettingsBO;
import de.braretix.onx.newszoom.shared.model.NewsZoomSectionCreateModel;
import de.braretix.onx.newszoom.shared.model.NewsZoomSectionEditModel;
import de.braretix.onx.newszoom.shared.model.NewsZoomSettingsEditModel;
import de.braretix.onx.newszoom.shared.model.SectionId;

import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface NewsZoomSettingsService {
  /**
   * The result may be null, so callers must handle a missing settings object.
   */
  @CheckForNull
  NewsZoomSettingsBO getNewsZoomSettings(AuthorizationCheckContextWithUserId authCheckContext);

  void updateNewsZoomSettings(
      AuthorizationCheckContextWithUserId authCheckContext, NewsZoomSettingsEditModel settings);

  void updateNewsZoomSections(
      AuthorizationCheckContextWithUserId authCheckContext,
      List<NewsZoomSectionEditModel> sectionsToUpdate,
      List<NewsZoomSectionCreateModel> sectionsToAdd,
      Set<SectionId> sectionsToDelete);
}
