package de.braretix.onx.searchnew.shared.model;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.util.Enums2;

/**
 * Orders in which search results can be sorted.
 */
public enum SortType {

  /** By the relevance score of the search index. */
  RELEVANCE,
  /** By name, ignoring case. */
  ALPHABETICAL,
  /** By last activity (modify date), newest first. */
  ACTIVITY,
  /** By start date, earliest first. */
  TIME_ASCENDING,
  /** By start date, latest first. */
  TIME_DESCENDING,
  /** By publication date, newest first. */
  PUBLICATION_DATE,
  /** By expiration date, soonest first. */
  EXPIRATION_DATE;

  /**
   * Every constant by its exact name; lookups with an unknown name give null.
   */
  public static final ImmutableMap<String, SortType> VALUE_OF_MAP = Enums2.index(values());

}
