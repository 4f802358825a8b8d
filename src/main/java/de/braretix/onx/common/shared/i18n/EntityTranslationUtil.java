package de.braretix.onx.common.shared.i18n;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.Nonnull;

/**
 * Helper to build internationalization key parts for information regarding {@link EntityType}s.
 */
public final class EntityTranslationUtil {

	/**
	 * Keep in mind, unlisted entityTypes return their real name as fallback.
	 */
	private final static ImmutableMap<EntityType, String> ENTITY_KEY_MAP = new ImmutableMap.Builder<EntityType, String>()
	.put(EntityType.APPOINTMENT, "Appointment")
	.put(EntityType.ARTICLE, "Article")
	.put(EntityType.GROUP, "Group")
	.put(EntityType.NETWORK, "Network")
	.put(EntityType.PARTNERSITE, "Partnersite")
	.put(EntityType.PUBLICATION, "Publication")
	.put(EntityType.TOPIC, "Topic")
	.put(EntityType.WIKI, "Wiki")
	.build();

	/**
	 * Get an internationalization key part for the given {@link EntityType}.
	 */
	@Nonnull
	public static String getEntityTypeKeyPart(@Nonnull final EntityType type) {
		// ImmutableMap returns null for a missing key, so unlisted types fall back to getName().
		// Adding a type to the map changes its key part, and translations stored under the old
		// part stop matching.
		final String mapValue = ENTITY_KEY_MAP.get(type);
		if (mapValue != null) {
			return mapValue;
		}
		else {
			return type.getName();
		}
	}

	/**
	 * Get an internationalization key part for the given {@link EntityType}'s {@link EntityStatus}.
	 */
	@Nonnull
	public static String getEntityTypeStatusKeyPart(@Nonnull final EntityType type, @Nonnull final EntityStatus status) {
		// Uses getName() directly, not the mapped key part, so for mapped types this part can
		// differ from getEntityTypeKeyPart.
		return type.getName() + "/" + status.getName();
	}

	/**
	 * Returns the common prefix of all keys for the {@link EntityType} and attribute specified.
	 * @param type
	 * 		the {@link EntityType}
	 * @param attributeId
	 * 		the {@link DynamicAttributeId}
	 * @return the key part, use {@link EntityTranslationUtil#getDynamicOptionTranslationKey(EntityType, DynamicAttributeId, String)} for concrete translations
	 */
	@Nonnull
	public static String getEntityTypeAttributesKeyPart(@Nonnull final EntityType type, @Nonnull final DynamicAttributeId attributeId) {
			return getEntityTypeKeyPart(type) + "/" + attributeId.getId();
	}

	/**
	 * Builds a full option key. For example, ARTICLE with attribute id "color" and value "red"
	 * gives "Entity/Attributes/Article/color/values/red". The value is appended unchanged, so a
	 * slash in it adds a path level.
	 */
	@Nonnull
	public static String getDynamicOptionTranslationKey(
			@Nonnull final EntityType entityType,
			@Nonnull final DynamicAttributeId attributeId,
			@Nonnull final String value) {
		final String prefix = "Entity/Attributes/" + getEntityTypeAttributesKeyPart(entityType, attributeId);
		return prefix + "/values/" + value;
	}
}
