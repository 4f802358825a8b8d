/*
 * Resolves a search field name to a SearchField. Both public lookups delegate to one private
 * method that tries, in order, the profile dynamic prefix, entity dynamic attributes through a
 * pluggable resolver, the multi-wiki prefix and finally the common fields. The two lookups differ
 * only in how an entity dynamic attribute is tied to an entity type: from a filter type, or from a
 * multimap of searchable attributes.
 */
package de.braretix.onx.searchnew.business;

import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.common.shared.model.attributes.EntityDynamicAttributesUtil;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.shared.model.EntityFilterType;
import de.braretix.onx.searchnew.shared.model.FilterType;
import de.braretix.onx.searchnew.shared.server.model.DynamicEntityAttributeSearchFieldModel;
import de.braretix.onx.searchnew.shared.server.model.DynamicSearchFieldModel;
import de.braretix.onx.searchnew.shared.server.model.MultiWikiSearchFieldModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility class for search fields
 * 
 */
public enum SearchFieldUtil {
    /**
     * Enum singleton whose methods are all static, so the instance holds no state.
     */
    INSTANCE;

    /**
     * Strategy for turning an entity dynamic attribute name into a field model. A null result
     * means no match and lets the lookup fall through to the later checks.
     */
    private interface EntityDynamicAttributeResolver {
        @CheckForNull
        DynamicEntityAttributeSearchFieldModel resolveToEntityAttributeSearchFieldModel(@Nullable final String searchFieldName);
    }

    @CheckForNull
    public static SearchField getSearchFieldByName(@Nullable final String fieldName, @Nonnull final FilterType filterType) {
        return getSearchFieldByName(fieldName, new EntityDynamicAttributeResolver() {

            @Override
            public DynamicEntityAttributeSearchFieldModel resolveToEntityAttributeSearchFieldModel(
                    final String searchFieldName) {
                // Only entity filter types can match; any other filter type makes the resolver
                // return null.
                if (FilterType.IS_ENTITY_TYPE.apply(filterType)) {
                    final EntityType entityTypeOfFilterType = ((EntityFilterType) filterType).getType();
                    if (EntityDynamicAttributesUtil.isEntityDynamicAttributeForType(searchFieldName, entityTypeOfFilterType)) {
                        return new DynamicEntityAttributeSearchFieldModel(
                                EntityDynamicAttributesUtil.getAttributeIdFromFieldName(searchFieldName, entityTypeOfFilterType),
                                entityTypeOfFilterType);
                    }
                }
                return null;
            }
        });
    }

    @CheckForNull
    public static SearchField getSearchFieldByName(@Nullable final String fieldName,
            @Nonnull final ImmutableSetMultimap<EntityType, DynamicAttributeConfig> searchableEntityDynAttributes) {

        return getSearchFieldByName(fieldName, new EntityDynamicAttributeResolver() {

            @Override
            public DynamicEntityAttributeSearchFieldModel resolveToEntityAttributeSearchFieldModel(
                    final String searchFieldName) {
                // The first entity type in the multimap's key order whose attribute naming matches
                // the name wins.
                for (final EntityType typeOfAttribute : searchableEntityDynAttributes.keySet()) {
                    if (EntityDynamicAttributesUtil.isEntityDynamicAttributeForType(searchFieldName, typeOfAttribute)) {
                        return new DynamicEntityAttributeSearchFieldModel(
                                EntityDynamicAttributesUtil.getAttributeIdFromFieldName(searchFieldName, typeOfAttribute),
                                typeOfAttribute);
                    }
                }
                return null;
            }
        });
    }

    @CheckForNull
    private static SearchField getSearchFieldByName(@Nullable final String fieldName,
            @Nonnull final EntityDynamicAttributeResolver entityDynamicAttributeResolver) {
        if (fieldName == null) {
            return null;
        }
        // This prefix is checked first, so such a name never reaches the other checks. For
        // example, "profile_dynamic_x" becomes a model for "x".
        if (fieldName.startsWith("profile_dynamic_")) {
            // profile dynamic attribute
            return new DynamicSearchFieldModel(
                    fieldName.substring("profile_dynamic_".length()));
        }
        // If the resolver finds no matching type, the name falls through to the multi-wiki and
        // common field checks instead of returning null.
        if (EntityDynamicAttributesUtil.isEntityDynamicAttribute(fieldName)) {
            final DynamicEntityAttributeSearchFieldModel entityAttributeSearchFieldModel = entityDynamicAttributeResolver.resolveToEntityAttributeSearchFieldModel(fieldName);
            if (entityAttributeSearchFieldModel != null) {
                return entityAttributeSearchFieldModel;
            }
        }
        if (fieldName.startsWith("multiwiki_for_role_")) {
            // The whole name, prefix included, is passed to the model.
            return new MultiWikiSearchFieldModel(fieldName);
        }
        for (final CommonSearchFields field : CommonSearchFields.values()) {
            // Common fields match case-insensitively, and the first one in declaration order wins.
            if (fieldName.equalsIgnoreCase(field.getFieldName())) {
                return field;
            }
        }
        // An unknown name yields null, so callers must check the result.
        return null;
    }

}
