/*
 * Contract for turning common search results into article-specific models keyed by CompoundId: one
 * method builds badge models and the other builds suggest models. Both take the same results and
 * an authorization context carrying a user id. Neither accepts null arguments or returns null.
 */
package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.ArticleSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ArticleSuggest;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ArticleSearchHandler {

  /**
   * Result map is immutable; each entry pairs a result's CompoundId with its badge model.
   */
  @Nonnull
  ImmutableMap<CompoundId, ArticleSearchResultBadgeModel> createSearchResultBadgeModel(
      Iterable<? extends CommonSearchResultModel> searchResults,
      AuthorizationCheckContextWithUserId authorizationCheckContext);

  /**
   * Same inputs as the badge method, but the values are article suggest models.
   */
  @Nonnull
  ImmutableMap<CompoundId, ArticleSuggest> createSearchResultSuggestModel(
      Iterable<? extends CommonSearchResultModel> searchResults,
      AuthorizationCheckContextWithUserId authorizationCheckContext);
}
