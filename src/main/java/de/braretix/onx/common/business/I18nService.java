/*
 * Server-side localization contract. It builds typed DynamicProperty proxies for a property class,
 * narrowed by a key string, an attribute key, an entity type or a workstream filter. It also
 * returns ready message and constant bundles per entity type, search provider, dynamic attribute
 * and select option, as well as the JavaScript dictionary string and a date formatter. Nullability
 * differs between overloads: some accept a null locale or entity type and others require both, so
 * each caller must check the annotations of the variant it calls. getDimensionType sorts an
 * attribute key into one of the DimensionType values, or returns null.
 */
package de.braretix.onx.common.business;

import com.ellebex.toro.common.shared.i18n.SearchProviderConstants;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeId;
import de.braretix.onx.common.shared.model.attributes.DynamicEntityAttributesMessages;
import de.braretix.onx.common.shared.model.attributes.SelectOptionMessage;
import de.braretix.onx.common.shared.property.marker.DynamicProperty;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.i18n.EntityMessages;
import de.braretix.onx.container.shared.i18n.NotificationCenterEntityMessages;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.mail.i18n.EntityMails;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.onx.workstream.shared.i18n.WorkstreamFilterMessages;
import de.braretix.onx.workstream.shared.model.WorkstreamFilterId;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface I18nService {

	/**
	 * Categories that getDimensionType can assign to an attribute key.
	 */
	public static enum DimensionType {

		ENTITY_TYPE,
		SEARCH_TEXT_BOX,
		ENTITY_TYPE_AND_DYNAMIC_ATTRIBUTE,
		ENTITY_TYPE_AND_DYNAMIC_ATTRIBUTE_SELECT,
		ENTITY_TYPE_AND_STATUS,
		WORKSTREAM_FILTER_IDS,
		SEARCH_PROVIDERS,
		APPS;

	}

	/**
	 * Kept at runtime and allowed only on types, so reflection can read it while the server is
	 * running.
	 */
	@Target(ElementType.TYPE)
	@Retention(RetentionPolicy.RUNTIME)
	@interface ServerOnly {
	}

	@Nonnull
	ImmutableSet< String> getAvailableLanguages();

	/**
	 * Locale may be null here, unlike the attribute-key variant below.
	 */
	@Nonnull
	<T extends DynamicProperty> T createProxy(@Nonnull Class<T> propertyClass, @Nullable final String locale);

	@Nonnull
	<T extends DynamicProperty> T createProxy(@Nonnull String attributeKey, @Nullable EntityType entityType, @Nonnull String locale);

	/**
	 * May return null for keys with no dimension, so callers must check before switching on the
	 * result.
	 */
	@CheckForNull
	DimensionType getDimensionType(@Nonnull String attributeKey);

	@Nonnull
	<T extends DynamicProperty> T createProxy(@Nonnull Class<T> propertyClass, @Nonnull final String key, @Nullable final String locale);

	@Nonnull
	<T extends DynamicProperty> T createProxy(@Nonnull Class<T> propertyClass, @Nullable EntityType entityType, @Nullable String locale);

	void initPropertyClassData(@Nonnull Class<? extends DynamicProperty> propertyClass);

	/**
	 * Both entity type and locale may be null, yet the result is still declared non-null.
	 */
	@Nonnull
	EntityConstants getEntityConstantsByEntityType(@Nullable EntityType entityType, @Nullable String locale);

	@Nonnull
	ImmutableMap<EntityType, EntityConstants> getEntityConstants(@Nonnull String locale);

	/**
	 * Unlike the entity constants lookup, this one requires a locale.
	 */
	@Nonnull
	EntityMessages getEntityMessagesByEntityType(@Nullable EntityType entityType, @Nonnull String locale);

	@Nonnull
	NotificationCenterEntityMessages getNotificationCenterEntityMessagesByEntityType(@Nullable EntityType entityType, @Nonnull String locale);

	@Nonnull
	ImmutableMap<EntityType, EntityMessages> getEntityMessages(@Nonnull String locale);

	@Nonnull
	EntityMails getEntityMailsByEntityType(@Nullable EntityType entityType, @Nullable String locale);

	/**
	 * Carries no nullness annotations, so the result's nullness is not declared.
	 */
	String getJavaScriptDictionaryString(String locale, boolean minified);

	@Nonnull
	ServerLocalizedMessages getLocalizedMessages(@Nonnull String locale);

	<T extends DynamicProperty> T createProxy(Class<T> propertyClass, WorkstreamFilterId key, String locale);

	@Nonnull
	WorkstreamFilterMessages getWorkstreamFilterMessagesByFilter(@Nonnull WorkstreamFilterId key, @Nonnull String locale);

	@Nonnull
	SearchProviderConstants getSearchProviderMessages(@Nonnull SearchProviderId searchProviderId, @Nonnull String locale);

	@Nonnull
	DynamicEntityAttributesMessages getEntityAttributeMessages(@Nonnull EntityType entityType, @Nonnull DynamicAttributeId key, @Nonnull String locale);

	/**
	 * Reads the messages for several select options of one attribute in a single call.
	 */
	@Nonnull
	Map<String, SelectOptionMessage> getSelectOptionMessagesForAttribute(
			@Nonnull EntityType entityType, @Nonnull DynamicAttributeId key, @Nonnull Iterable<String> optionKeys, @Nonnull String locale
	);

	/**
	 * Takes the set of provider ids whose specific messages should be set up.
	 */
	void initSearchProviderSpecificMessages(@Nonnull ImmutableSet<SearchProviderId> provider);

	@Nonnull
	DateFormatter dateFormatter(@Nonnull String locale);
}
