/*
 * Chat counterpart of the article and chapter handlers. It converts common search results into
 * immutable maps keyed by CompoundId, holding either chat badge models or chat suggest models.
 * Each method receives an authorization context with a user id. Arguments and return values are
 * non-null.
 */
package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.ChatSearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.ChatSuggest;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ChatSearchHandler {

  /**
   * Immutable result; each entry pairs a CompoundId with a chat badge model.
   */
  @Nonnull
  ImmutableMap<CompoundId, ChatSearchResultBadgeModel> createSearchResultBadgeModel(
      Iterable<? extends CommonSearchResultModel> searchResults,
      AuthorizationCheckContextWithUserId authorizationCheckContext);

  /**
   * Uses the same inputs as the badge method but yields chat suggest values.
   */
  @Nonnull
  ImmutableMap<CompoundId, ChatSuggest> createSearchResultSuggestModel(
      Iterable<? extends CommonSearchResultModel> searchResults,
      AuthorizationCheckContextWithUserId authorizationCheckContext);
}
