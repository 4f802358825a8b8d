/*
 * Batch request that combines updates, additions and deletions of news zoom sections in one body.
 * Each group is kept separately, and an absent group becomes an empty collection, so consumers can
 * iterate all three without null checks.
 */
package de.braretix.connect.api.newszoom.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.newszoom.shared.model.SectionId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NewsZoomSectionsEditApiModel {
  /**
   * Updates and additions are lists that keep the order of the request, while deletions use a set,
   * so a repeated SectionId counts once.
   */
  private final ImmutableList<NewsZoomSectionEditApiModel> _sectionsToUpdate;
  private final ImmutableList<NewsZoomSectionCreateApiModel> _sectionsToAdd;
  private final ImmutableSet<SectionId> _sectionsToDelete;

  public NewsZoomSectionsEditApiModel(
      @Nullable @JsonProperty("sectionsToUpdate") final ImmutableList<NewsZoomSectionEditApiModel> sectionsToUpdate,
      @Nullable @JsonProperty("sectionsToAdd") final ImmutableList<NewsZoomSectionCreateApiModel> sectionsToAdd,
      @Nullable @JsonProperty("sectionsToDelete") final ImmutableSet<SectionId> sectionsToDelete) {
    super();
    // A null element inside a supplied list makes Guava's copyOf throw, so the whole request fails
    // at binding instead of skipping that entry.
    _sectionsToUpdate = sectionsToUpdate == null ? ImmutableList.of() : ImmutableList.copyOf(sectionsToUpdate);
    _sectionsToAdd = sectionsToAdd == null ? ImmutableList.of() : ImmutableList.copyOf(sectionsToAdd);
    _sectionsToDelete = sectionsToDelete == null ? ImmutableSet.of() : ImmutableSet.copyOf(sectionsToDelete);
  }

  @Nonnull
  public ImmutableList<NewsZoomSectionEditApiModel> getSectionsToUpdate() {
    return _sectionsToUpdate;
  }

  @Nonnull
  public ImmutableList<NewsZoomSectionCreateApiModel> getSectionsToAdd() {
    return _sectionsToAdd;
  }

  @Nonnull
  public ImmutableSet<SectionId> getSectionsToDelete() {
    return _sectionsToDelete;
  }

}
