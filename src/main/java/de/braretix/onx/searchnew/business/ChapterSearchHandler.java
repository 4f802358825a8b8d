/*
 * Chapter counterpart of the article handler. It maps common search results to chapter badge
 * models or chapter suggest models in immutable maps keyed by CompoundId. Each method also takes
 * an authorization context with a user id. Arguments and return values must be non-null.
 */
package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.ChapterSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChapterSuggest;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ChapterSearchHandler {

  /**
   * Builds the badge view: each entry pairs a result's CompoundId with its chapter badge model.
   */
  @Nonnull
  ImmutableMap<CompoundId, ChapterSearchResultBadgeModel> createSearchResultBadgeModel(
      Iterable<? extends CommonSearchResultModel> searchResults,
      AuthorizationCheckContextWithUserId authorizationCheckContext);

  /**
   * Builds the suggestion view from the same inputs, with chapter suggest values.
   */
  @Nonnull
  ImmutableMap<CompoundId, ChapterSuggest> createSearchResultSuggestModel(
      Iterable<? extends CommonSearchResultModel> searchResults,
      AuthorizationCheckContextWithUserId authorizationCheckContext);
}
