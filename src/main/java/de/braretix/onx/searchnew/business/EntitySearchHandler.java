/*
 * Declares how entity search results are enriched. It returns badge models and suggest models as
 * immutable maps keyed by each result's compound id.
 */
package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.SearchAuthorizationCheckContext;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.shared.model.CommonSearchResultModel;
import de.braretix.onx.searchnew.shared.model.EntitySearchResultBadgeModel;
import de.braretix.onx.searchnew.shared.model.EntitySuggest;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface EntitySearchHandler {

    /**
     * Badge creation takes a search authorization context, while suggest creation below needs one
     * with a user id. The addParentBadge flag and the nullable related entity type shape the
     * badges that are built.
     */
    @Nonnull
    ImmutableMap<CompoundId, EntitySearchResultBadgeModel> createSearchResultBadgeModel(
            @Nonnull final Iterable<? extends CommonSearchResultModel> searchResultList, final boolean addParentBadge,
            @Nullable final EntityType relatedEntityType, @Nonnull final SearchAuthorizationCheckContext authorizationCheckContext);

    @Nonnull
    ImmutableMap<CompoundId, EntitySuggest> createSearchResultSuggestModel(
            @Nonnull final Iterable<? extends CommonSearchResultModel> searchResultList,
            @Nonnull final AuthorizationCheckContextWithUserId authorizationCheckContext);

}
