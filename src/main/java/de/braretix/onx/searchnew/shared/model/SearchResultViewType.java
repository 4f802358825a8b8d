package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Function;
import com.google.common.base.Functions;

import de.braretix.onx.common.shared.util.Enums2;

import javax.annotation.Nonnull;

/**
 * How the search result page shows its results: as a list of badges or as a grid of tiles.
 */
public enum SearchResultViewType {

  LIST, TILES;

  /**
   * Unknown names map to null instead of throwing, because forMap is given a null default.
   */
  public static final Function<String, SearchResultViewType> FROM_NAME = Functions
      .forMap(Enums2.index(SearchResultViewType.values()), null);

  /**
   * The view used when a search token names none.
   */
  @Nonnull
  public static SearchResultViewType getDefault() {
    return LIST;
  }
}
