package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.Strings;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.GlobalId;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Converts search parameters to and from the parameters of a search history token. The token has
 * the types "SSSLLSSS": search text, filter type name, search context name, context entity id,
 * context profile id, sort type name, encoded subfilters and result view type name. Empty strings
 * and missing ids stand for "not set".
 */
public final class SearchTokenUtil {

  public static final int PARAM_TEXT = 0;
  public static final int PARAM_FILTER = 1;
  public static final int PARAM_CONTEXT = 2;
  public static final int PARAM_CONTEXT_ENTITY_ID = 3;
  public static final int PARAM_CONTEXT_PROFILE_ID = 4;
  public static final int PARAM_SORT_TYPE = 5;
  public static final int PARAM_SUBFILTER = 6;
  public static final int PARAM_VIEW_TYPE = 7;

  private static final int PARAM_COUNT = 8;

  private SearchTokenUtil() {
  }

  /**
   * The parameters of a plain search: no text, filter ALL, the entire platform, no sorting, no
   * subfilters.
   */
  @Nonnull
  public static SearchParameters defaultSearchParameters() {
    return new SearchParameters(null, StaticFilterType.ALL, SearchContext.ENTIRE_PLATFORM, null, null, null, null, null,
        StaticSearchFacetParameters.DEFAULT_FACETS);
  }

  /**
   * The token parameters for the given search and target view, in the order of the token types
   * "SSSLLSSS".
   */
  @Nonnull
  public static Object[] toSearchTokenParamArray(@Nonnull final SearchParameters input,
      @Nullable final SearchResultViewType targetViewType) {
    final Object[] params = new Object[PARAM_COUNT];
    params[PARAM_TEXT] = Strings.nullToEmpty(input.getText());
    final FilterType filterType = input.getFilterType();
    params[PARAM_FILTER] = filterType != null ? filterType.getName() : "";
    final SearchContext context = input.getSearchContext();
    params[PARAM_CONTEXT] = context != null ? context.name() : "";
    final EntityId contextEntityId = input.getContextEntityId();
    params[PARAM_CONTEXT_ENTITY_ID] = contextEntityId != null ? Long.valueOf(contextEntityId.getId()) : null;
    final ProfileId contextProfileId = input.getContextProfileId();
    params[PARAM_CONTEXT_PROFILE_ID] = contextProfileId != null ? Long.valueOf(contextProfileId.getId()) : null;
    final SortType sortType = input.getSortType();
    params[PARAM_SORT_TYPE] = sortType != null ? sortType.name() : "";
    params[PARAM_SUBFILTER] = Strings.nullToEmpty(SearchSubFilterEncoder.encode(input.getSubfilter()));
    final SearchResultViewType viewType = targetViewType != null ? targetViewType : SearchResultViewType.getDefault();
    params[PARAM_VIEW_TYPE] = viewType.name();
    return params;
  }

  /**
   * Reads search parameters from the resolved token parameters (see toSearchTokenParamArray).
   * Unknown names are dropped. A search in an entity context without an entity id in the token uses
   * the current entity.
   */
  @Nonnull
  public static SearchParameters convertParamsToSearchParameters(@Nonnull final Object[] params,
      @Nullable final EntityId currentEntityId) {
    final String text = emptyToNull(stringParam(params, PARAM_TEXT));
    final FilterType filterType = FilterTypes.valueOf(emptyToNull(stringParam(params, PARAM_FILTER)));
    final SearchContext context = SearchContext.getByName(emptyToNull(stringParam(params, PARAM_CONTEXT)));

    GlobalId contextId = null;
    final Long entityId = longParam(params, PARAM_CONTEXT_ENTITY_ID);
    final Long profileId = longParam(params, PARAM_CONTEXT_PROFILE_ID);
    if (entityId != null) {
      contextId = new EntityId(entityId.longValue());
    } else if (profileId != null) {
      contextId = new ProfileId(profileId.longValue());
    } else if (context != null && !context.isGlobal()) {
      contextId = currentEntityId;
    }

    final String sortTypeName = emptyToNull(stringParam(params, PARAM_SORT_TYPE));
    final SortType sortType = sortTypeName != null ? SortType.VALUE_OF_MAP.get(sortTypeName) : null;

    final EntityType entityType = FilterTypes.TO_ENTITY_TYPE.apply(filterType);
    final Set<SubFilter> subfilter = SearchSubFilterEncoder.decode(stringParam(params, PARAM_SUBFILTER), entityType);

    return new SearchParameters(text, filterType, context, contextId, null, sortType, subfilter, null,
        StaticSearchFacetParameters.DEFAULT_FACETS);
  }

  /**
   * The result view named in the token parameters, the default view if none or an unknown one is
   * named.
   */
  @Nonnull
  public static SearchResultViewType getViewType(@Nonnull final Object[] params) {
    final SearchResultViewType viewType = SearchResultViewType.FROM_NAME.apply(stringParam(params, PARAM_VIEW_TYPE));
    return viewType != null ? viewType : SearchResultViewType.getDefault();
  }

  @CheckForNull
  private static String stringParam(@Nonnull final Object[] params, final int index) {
    return index < params.length ? (String) params[index] : null;
  }

  @CheckForNull
  private static Long longParam(@Nonnull final Object[] params, final int index) {
    return index < params.length ? (Long) params[index] : null;
  }

  @CheckForNull
  private static String emptyToNull(@Nullable final String value) {
    return Strings.emptyToNull(value);
  }
}
