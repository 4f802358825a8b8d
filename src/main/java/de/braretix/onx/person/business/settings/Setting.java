/*
 * Defines the fixed set of typed person settings, each pairing a database key with a converter
 * between the value type and its stored string. Reads and writes go through convertFromDB and
 * convertToDB, which handle null themselves, so converters only see non-null input. SETTINGS
 * gathers every constant and KEYS holds their database keys.
 */
package de.braretix.onx.person.business.settings;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.searchnew.shared.model.SearchTextBoxFilterId;
import de.braretix.onx.translation.model.TranslationLanguage;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public final class Setting<T> {

	public static final Setting<Boolean> ACCEPTED_IMAGE_LEGAL_TERMS = new Setting<>(
			"ACCEPTED_IMAGE_LEGAL_TERMS", new BooleanSettingConverter());

	/**
	 * The stored key differs from the field name; lookups use the key string, not the constant's
	 * name.
	 */
	public static final Setting<String> ROLE_TO_VIEW_MULTI_WIKI = new Setting<>(
			"MULTI_WIKI_VIEW_ROLE", new StringSettingConverter());

	public static final Setting<SearchTextBoxFilterId> DEFAULT_SEARCH_FILTER = new Setting<>(
			"DEFAULT_SEARCH_FILTER", new SearchTextBoxFilterIdSettingsConverter());

	public static final Setting<String> LAST_USED_APP = new Setting<>("LAST_USED_APP", new StringSettingConverter());

	public static final Setting<Boolean> POWER_BAR = new Setting<>("POWER_BAR", new BooleanSettingConverter());

	/**
	 * The language the person wants content translated into.
	 */
	public static final Setting<TranslationLanguage> BACKEND_TRANSLATION_LANGUAGE = new Setting<>(
			"BACKEND_TRANSLATION_LANGUAGE", new EnumSettingConverter<>(TranslationLanguage.class));

	private final SettingsConverter<T> _converter;

	private final String _dbSettingType;

	/**
	 * Private, so the constants declared here are the only instances.
	 */
	private Setting(final String dbSettingType, final SettingsConverter<T> converter) {
		_dbSettingType = dbSettingType;
		_converter = converter;
	}

	public String getDBKey() {
		return _dbSettingType;
	}

	public T convertFromDB(final String dbValue) {
		if (dbValue == null) {
			return null;
		}
		return _converter.convertFromString(dbValue);
	}

	@CheckForNull
	public String convertToDB(@Nullable final T item) {
		if (item == null) {
			return null;
		}
		return _converter.convertToString(item);
	}

	public static final Function<Setting<?>, String> TO_DB_KEY = new NullPermeableFunction<Setting<?>, String>() {
		@Override protected String applySafe(final Setting<?> setting) {
			return setting.getDBKey();
		}
	};

	/**
	 * Must stay below the constants: static fields initialize in textual order, so listing a
	 * constant declared further down would add null, which ImmutableSet rejects.
	 */
	public static final ImmutableSet<Setting<? extends Serializable>> SETTINGS = ImmutableSet
			.<Setting<? extends Serializable>>builder().add(Setting.ACCEPTED_IMAGE_LEGAL_TERMS)
					.add(Setting.ROLE_TO_VIEW_MULTI_WIKI)
					.add(Setting.DEFAULT_SEARCH_FILTER)
					.add(Setting.LAST_USED_APP)
					.add(Setting.POWER_BAR)
					.add(Setting.BACKEND_TRANSLATION_LANGUAGE)
					.build();

	/**
	 * Likewise depends on TO_DB_KEY and SETTINGS being initialized first; for example POWER_BAR
	 * contributes "POWER_BAR" and ROLE_TO_VIEW_MULTI_WIKI contributes "MULTI_WIKI_VIEW_ROLE".
	 */
	public static final ImmutableSet<String> KEYS = FluentIterable.from(Setting.SETTINGS)
			.transform(Setting.TO_DB_KEY)
			.filter(Predicates.notNull())
			.toSet();
}
