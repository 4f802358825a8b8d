/*
 * Builds and parses search index field names for dynamic attributes, of the form
 * entity_dynamic_<type>_<id> and, for facets, entity_facet_dynamic_<type>_<id>.
 * getAttributeIdFromFieldName reverses toSearchFieldName by cutting off the prefix, the type name
 * and the separator.
 */
package de.braretix.onx.common.shared.model.attributes;

import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class EntityDynamicAttributesUtil {

    private static final String TYPE_SEPARATOR = "_";

    private EntityDynamicAttributesUtil() {
    }

    @Nonnull
    public static String toSearchFieldName(DynamicAttributeId dynamicAttributeId, EntityType entityType) {
        return "entity_dynamic_" + entityType.name() + TYPE_SEPARATOR + dynamicAttributeId.getId();
    }

    @Nonnull
    public static String toFacetFieldName(DynamicAttributeId dynamicAttributeId, EntityType entityType) {
        return "entity_facet_dynamic_" + entityType.name() + TYPE_SEPARATOR + dynamicAttributeId.getId();
    }

    /**
     * Facet names start with entity_facet_ and therefore do not match here.
     */
    public static boolean isEntityDynamicAttribute(String fieldname) {
        return fieldname.startsWith("entity_dynamic_");
    }

    public static boolean isEntityDynamicAttributeForType(String fieldname, EntityType entityType) {
        return fieldname.startsWith("entity_dynamic_" + entityType.name() + TYPE_SEPARATOR);
    }

    /**
     * Expects a name built by toSearchFieldName for the same type: for a type named T,
     * entity_dynamic_T_size yields size. A name shorter than the prefix throws
     * StringIndexOutOfBoundsException.
     */
    @Nonnull
    public static DynamicAttributeId getAttributeIdFromFieldName(String fieldName, EntityType entityType) {
        return new DynamicAttributeId(fieldName.substring("entity_dynamic_".length() + entityType.name().length() + TYPE_SEPARATOR.length()));
    }
}
