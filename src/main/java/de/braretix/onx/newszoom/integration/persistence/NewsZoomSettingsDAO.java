package de.braretix.onx.newszoom.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.newszoom.integration.persistence.model.NewsZoomSection;
import de.braretix.onx.newszoom.integration.persistence.model.NewsZoomSectionCreateDAOModel;
import de.braretix.onx.newszoom.integration.persistence.model.NewsZoomSettings;
import de.braretix.onx.newszoom.shared.model.NewsZoomSettingsEditModel;
import de.braretix.onx.newszoom.shared.model.SectionId;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Persistence for one tenant's newszoom settings, its sections and each section's channels.
 * Settings are a single record per tenant and may not exist yet. Sections are read without their
 * channels. Channels are fetched separately by section id, so a caller assembling full sections
 * needs both reads. Parameters must be non-null unless marked otherwise.
 */
@ParametersAreNonnullByDefault
public interface NewsZoomSettingsDAO {

  /**
   * @return the NewsZoomSettings for the given tenant or null if none are stored yet.
   */
  @CheckForNull
  NewsZoomSettings getNewsZoomSettings(TenantId forTenant);

  /**
   * @return all newszoom sections and their data for the given tenant WITHOUT the channels
   */
  @Nonnull
  ImmutableList<NewsZoomSection> getNewsZoomSections(TenantId tenantId);

  /**
   * @return all channels for the given sections as a set-multimap
   */
  @Nonnull
  ImmutableSetMultimap<SectionId, ItemId> getChannelsForSections(Set<SectionId> ids);

  /**
   * Updates the general newszoom settings for a tenant
   */
  void updateNewsZoomSettings(TenantId forTenant, NewsZoomSettingsEditModel updatedSettings);

  /**
   * update name, order and pinned-only of the newszoom section identified by the id in the object
   */
  void updateNewsZoomSection(NewsZoomSection newValues);

  /**
   * sets the channels for the section
   */
  void setNewsZoomSectionChannels(SectionId sectionId, Set<ItemId> newChannels);

  /**
   * creates a new newszoom section
   *
   * @return the id of the newly created section
   */
  @Nonnull
  SectionId addNewsZoomSection(TenantId tenantOfSection, NewsZoomSectionCreateDAOModel sectionDAOModel);

  /**
   * deletes all newszoom sections identified by the given ids, if they belong to the given tenant
   */
  void deleteNewsZoomSections(Set<SectionId> idsToDelete, TenantId forTenant);
}
