/*
 * Provides a tenant's NewsZoom settings from a settings DAO and fills gaps with built-in defaults.
 * Reading loads the stored settings, then their sections, then the channel IDs of all sections in
 * one batched lookup, and joins them into business objects. Writes first check MANAGE on the
 * tenant. Section changes then run inside one transaction callback, while a settings update checks
 * the cycle delay range before a single DAO call.
 */
package de.braretix.onx.newszoom.business.impl;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.newszoom.business.NewsZoomSettingsService;
import de.braretix.onx.newszoom.business.model.NewsZoomSectionBO;
import de.braretix.onx.newszoom.business.model.NewsZoomSettingsBO;
import de.braretix.onx.newszoom.integration.persistence.NewsZoomSettingsDAO;
import de.braretix.onx.newszoom.integration.persistence.model.NewsZoomSection;
import de.braretix.onx.newszoom.integration.persistence.model.NewsZoomSectionCreateDAOModel;
import de.braretix.onx.newszoom.integration.persistence.model.NewsZoomSettings;
import de.braretix.onx.newszoom.shared.model.NewsZoomSectionCreateModel;
import de.braretix.onx.newszoom.shared.model.NewsZoomSectionEditModel;
import de.braretix.onx.newszoom.shared.model.NewsZoomSettingsEditModel;
import de.braretix.onx.newszoom.shared.model.OpenOn;
import de.braretix.onx.newszoom.shared.model.SectionId;
import de.braretix.onx.workstream.shared.model.FeedId;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class NewsZoomSettingsServiceImpl implements NewsZoomSettingsService {

  /**
   * Cycle delays are accepted only in the inclusive range from this minimum to
   * MAXIMUM_CYCLE_DELAY_IN_S, so 8 passes and 7 is rejected.
   */
  private static final int MINIMUM_CYCLE_DELAY_IN_S = 8;
  private static final int DEFAULT_CYCLE_DELAY_IN_S = MINIMUM_CYCLE_DELAY_IN_S;
  private static final int MAXIMUM_CYCLE_DELAY_IN_S = 45;
  private static final String TEMP_SECTION_DEFAULT_NAME = "TEMP-SECTION_DEFAULT-NAME";
  /**
   * Fallback section list with one unsaved section (null ID, order 0, not pinned-only) that holds
   * only the channel of the archived news core app.
   */
  private static final ImmutableList<NewsZoomSectionBO> DEFAULT_SECTION =
      ImmutableList.of(
          new NewsZoomSectionBO(
              null,
              TEMP_SECTION_DEFAULT_NAME,
              false,
              0,
              ImmutableSet.of(new FeedId(CoreApp.ARCHIVED_NEWS.getAppId()))));
  /**
   * Used when the tenant has no stored settings: cycle automatically, open on login, with the
   * minimum delay and the fallback section.
   */
  private static final NewsZoomSettingsBO DEFAULT_NEWS_ZOOM_SETTINGS =
      new NewsZoomSettingsBO(true, OpenOn.LOGIN, DEFAULT_CYCLE_DELAY_IN_S, DEFAULT_SECTION);
  private final NewsZoomSettingsDAO _newsZoomSettingsDAO;
  private final TransactionHelper _transactionHelper;

  @Autowired
  public NewsZoomSettingsServiceImpl(
      final TransactionHelper transactionHelper, final NewsZoomSettingsDAO newsZoomSettingsDAO) {
    _transactionHelper = transactionHelper;
    _newsZoomSettingsDAO = newsZoomSettingsDAO;
  }

  @Override
  public NewsZoomSettingsBO getNewsZoomSettings(AuthorizationCheckContextWithUserId authContext) {
    // Without a tenant there is nothing to look up, so null is returned instead of throwing.
    TenantId tenantId = authContext.getOptionalTenantId().orElse(null);
    if (tenantId == null) {
      return null;
    }
    NewsZoomSettings newsZoomSettings = _newsZoomSettingsDAO.getNewsZoomSettings(tenantId);
    if (newsZoomSettings == null) {
      // The shared constant is returned as is, so every tenant without stored settings gets the
      // same instance.
      return DEFAULT_NEWS_ZOOM_SETTINGS;
    } else {
      final ImmutableList<NewsZoomSection> newsZoomSections =
          _newsZoomSettingsDAO.getNewsZoomSections(tenantId);
      // Stored settings without any section still get the fallback section, so the returned
      // section list is never empty.
      if (newsZoomSections.isEmpty()) {
        return NewsZoomSettingsBO.from(newsZoomSettings, DEFAULT_SECTION);
      }
      // One query for all section IDs avoids a lookup per section, and a section with no channels
      // gets an empty set from the multimap.
      final ImmutableSetMultimap<SectionId, ItemId> channelsForSections =
          _newsZoomSettingsDAO.getChannelsForSections(
              newsZoomSections.stream()
                  .map(NewsZoomSection::getSectionId)
                  .collect(ImmutableSet.toImmutableSet()));
      // Sections keep the order in which the DAO returned them.
      final ImmutableList<NewsZoomSectionBO> sections =
          newsZoomSections.stream()
              .map(newsZoomSection -> getNewsZoomSectionBO(channelsForSections, newsZoomSection))
              .collect(ImmutableList.toImmutableList());
      return NewsZoomSettingsBO.from(newsZoomSettings, sections);
    }
  }

  @Override
  public void updateNewsZoomSections(
      AuthorizationCheckContextWithUserId authCheckContext,
      List<NewsZoomSectionEditModel> sectionsToUpdate,
      List<NewsZoomSectionCreateModel> sectionsToAdd,
      Set<SectionId> sectionsToDelete) {
    TenantId tenantId = authCheckContext.getTenantId();
    authCheckContext.check(tenantId, StaticPermissionAction.MANAGE);
    // Deletes run first, then updates, then additions, all inside one transaction callback whose
    // status argument is unused.
    _transactionHelper.doInTransactionWithoutResult(
        (TransactionHelper.NoResultTransactionCallback) ignoredStatus -> {
          _newsZoomSettingsDAO.deleteNewsZoomSections(sectionsToDelete, tenantId);
          sectionsToUpdate.forEach(section -> {
            _newsZoomSettingsDAO.updateNewsZoomSection(new NewsZoomSection(tenantId, section));
            // The channels come from the edit model's channelIdsToAdd and are keyed by the
            // section's existing ID.
            _newsZoomSettingsDAO.setNewsZoomSectionChannels(section.getId(), section.getChannelIdsToAdd());
          });
          sectionsToAdd.forEach(section -> {
            // A new section gets its ID from the DAO, and that ID is needed before its channels
            // can be set.
            final SectionId createdSectionId = _newsZoomSettingsDAO.addNewsZoomSection(tenantId, NewsZoomSectionCreateDAOModel.from(section));
            _newsZoomSettingsDAO.setNewsZoomSectionChannels(createdSectionId, section.getChannelIdsToAdd());
          });
        });
  }

  @Override
  public void updateNewsZoomSettings(
      AuthorizationCheckContextWithUserId authCheckContext, NewsZoomSettingsEditModel settings) {
    authCheckContext.check(authCheckContext.getTenantId(), StaticPermissionAction.MANAGE);
    // The delay must lie within 8 to 45 seconds inclusive. For example, 45 is stored, while 46
    // fails the second check and nothing is written.
    if (settings.getCycleDelayInSeconds() < MINIMUM_CYCLE_DELAY_IN_S) {
      throw new IllegalArgumentException(
          "Minimum cycle delay is "
              + MINIMUM_CYCLE_DELAY_IN_S
              + ". "
              + "Received: "
              + settings.getCycleDelayInSeconds());
    }
    if (settings.getCycleDelayInSeconds() > MAXIMUM_CYCLE_DELAY_IN_S) {
      throw new IllegalArgumentException(
          "Maximum cycle delay is "
              + MAXIMUM_CYCLE_DELAY_IN_S
              + ". "
              + "Received: "
              + settings.getCycleDelayInSeconds());
    }
    // Only the settings are written here, and sections are changed through updateNewsZoomSections.
    _newsZoomSettingsDAO.updateNewsZoomSettings(authCheckContext.getTenantId(), settings);
  }

  @Nonnull
  private NewsZoomSectionBO getNewsZoomSectionBO(
      final ImmutableSetMultimap<SectionId, ItemId> channelsForSections,
      final NewsZoomSection newsZoomSection) {
    // The section ID keys the multimap built in getNewsZoomSettings and picks this section's
    // channels.
    return new NewsZoomSectionBO(
        newsZoomSection.getSectionId(),
        newsZoomSection.getName(),
        newsZoomSection.isShowOnlyPinned(),
        newsZoomSection.getOrder(),
        channelsForSections.get(newsZoomSection.getSectionId()));
  }
}
