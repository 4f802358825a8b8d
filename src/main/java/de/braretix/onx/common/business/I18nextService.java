/*
 * Provides translations for lists of namespaces and language codes, either as a nested or
 * flattened map or as script text with a given attribute name. Context nesting is a separate flag.
 * It also lists the available languages and the resource URLs of namespaces, and it writes nested
 * translations back into the JSON of one namespace.
 */
package de.braretix.onx.common.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Table;

import de.braretix.onx.person.business.attributes.i18n.Language;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import tools.jackson.core.JacksonException;

@ParametersAreNonnullByDefault
public interface I18nextService {

	@Nonnull
	Map<String, Object> getTranslation(List<String> namespaces, List<String> languageCodes, boolean flatten, boolean contextNested);

	/**
	 * Same content as getTranslation, serialized to script. Serialization errors surface as
	 * JacksonException.
	 */
	@Nonnull
	String getTranslationAsJavaScript(List<String> namespaces, List<String> languageCodes, boolean flatten, String attrName, boolean contextNested)
			throws JacksonException;

	@Nonnull
	ImmutableSet< Language> getAvailableLanguages();

	/**
	 * Table rows are languages and columns are string keys; a failed write surfaces as
	 * IOException.
	 */
	void updateJsonTranslationForNamespace(Table<Language, String, Object> nestedTranslations, String namespace) throws IOException;

	@Nonnull
	ImmutableList<URL> getResourceURLs(List<String> namespaces);
}
