package de.braretix.onx.searchnew.business.impl;

import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.business.SearchField;
import de.braretix.onx.searchnew.business.SearchFieldUtil;
import de.braretix.onx.searchnew.shared.model.InvalidSearchFieldException;
import de.braretix.onx.searchnew.shared.server.model.SearchTermModel;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.apache.solr.client.solrj.util.ClientUtils;

/**
 * Helper to create search terms from a search string.
 *
 */
public final class SearchTermParser {

	/**
	 * Pattern for searching for whitespaces. This pattern matches words separated by whitespace.
	 * (If the words are in quotes the content of the quotes are seen as one word)
	 */
	private static final Pattern WHITESPACE_PATTERN = Pattern.compile("((\\S+:)?(\"[^\"]+\"|\\S+))");

	/**
	 * This is a helper class and should not be instantiated.
	 */
	private SearchTermParser() {
	}

	/**
	 * Parses with field prefixes enabled, so "name:value" is looked up as a search field and an
	 * unknown name throws InvalidSearchFieldException.
	 */
	@CheckForNull
	static Collection<SearchTermModel> parseSearchTerm(@Nullable String searchString,
			@Nonnull ImmutableSetMultimap<EntityType, DynamicAttributeConfig> searchableEntityDynAttributes) {
		return parseSearchTerm(searchString, true, searchableEntityDynAttributes);
	}

	/**
	 * Field prefixes are disabled, so a colon is just part of the value, and this variant never
	 * throws InvalidSearchFieldException.
	 */
	@CheckForNull
	static Collection<SearchTermModel> parseSimpleSearchTerm(@Nullable String searchString,
			@Nonnull ImmutableSetMultimap<EntityType, DynamicAttributeConfig> searchableEntityDynAttributes) {
		return parseSearchTerm(searchString, false, searchableEntityDynAttributes);
	}

	/**
	 * Parses a given search string and creates corresponding search term models.
	 * <br><br>
	 * A search string may consist of one or more search terms separated from one another via whitespace.<br>
	 * For example:<br><br>
	 * First<br>
	 * First Second<br>
     * Firstname:First Lastname:Second<br>
	 * <br>
	 *
     * The search string consists in general of 1-n search terms. A search term consists of one search value and an optional search field.<br><br>
     *
	 * <h3>Search value</h3>
	 * A search value consists either of a single word or several words enclosed in quotes.
	 * To search for search values with wildcards use asterisk(*)
     * <br><br>
     *
     * <h3>Search field</h3>
     * The search field is per default the field name in the index, but it is also possible to configure optional search fields via the search config on the server.
	 *
     * <h4>Optional search fields</h4>
	 * The user can enter all configured fields (see SearchConfig-Service on the server) using the search fields.
	 * These search fields are also shown as filter option in the search screen.
	 * In this example custom user attributes are used:<br><br>
	 *
	 * Example 1: <b>state</b>:abb<br><br>
	 * Example 2: <b>teleproperty5</b>:5<br><br>
	 *
	 * <h4>Index fields as search fields</h4> 
	 * The user can search for values which are stored within any field in the solr index. Searching a contained value even if the index field isn't a configured search field is possible.<br><br>
	 *
	 * Example: <b>Anrede</b>:Dr<br><br>
	 *
     * <h4>Invalid search field</h4>
     * If the user tries to search for any unknown search field an <code>Exception</code> will be thrown.<br><br>
     *
     * Example: <b>Somethinguseless</b>:Don't type in useless things<br><br>
	 *
	 * @param searchString String containing the search terms
	 * @param parseFields whether a prefix before ":" is interpreted as search field
	 * @param searchableEntityDynAttributes all dynamic attributes for the entities to get the search terms
	 * @return Collection of search term models. Each search term model consists of a search field and a search term value.
	 * Might be null if search string is blank.
	 */
	@CheckForNull
	private static Collection<SearchTermModel> parseSearchTerm(@Nullable String searchString, boolean parseFields, @Nonnull ImmutableSetMultimap<EntityType, DynamicAttributeConfig> searchableEntityDynAttributes) {
		// If the search string does not contain any search term return null
		if (StringUtils.isBlank(searchString)) {
			return null;
		}

		// Use a set for storing the search terms because a set doesn't allow duplicate search terms.
		final Set<SearchTermModel> result = new HashSet<SearchTermModel>();

		// To split the search string into its search terms use the search pattern containing whitespaces.
		final Matcher matcher = WHITESPACE_PATTERN.matcher(searchString);

		// To find all search terms call matcher.find() until it returns false.
		while (matcher.find()) {
			// Each match is one term, and quoted text stays whole. For example, name:"John Doe" x
			// yields name:"John Doe" and x.
			final String plainSearchTerm = matcher.group().trim();

			// Only add non blank search terms. Ignore spaces.
			if (!plainSearchTerm.isEmpty()) {
				final SearchTermModel searchTerm = parseSingleSearchTerm(plainSearchTerm, parseFields, searchableEntityDynAttributes);

				// Add the parsed search term to the list.
				if (searchTerm != null) {
					result.add(searchTerm);
				}
			}
		}

		// Never empty at this point: a non-blank string has at least one match, and
		// parseSingleSearchTerm returns a model or throws. Equal terms collapse into one entry.
		return result;
	}

	/**
	 * Parses a single word search string.
	 *
	 * @param searchString represents one word search term. e.g. _text_:term
	 * @return search term model.
	 */
	private static SearchTermModel parseSingleSearchTerm(@Nonnull String searchString, boolean parseFields, @Nonnull ImmutableSetMultimap<EntityType, DynamicAttributeConfig> searchableEntityDynAttributes) {
		// Check if searchstring contains some text which could be a field
		if (parseFields && searchString.contains(":")) {
			// Examples: "state:abb" gives [state, abb] and ":abb" gives ["", abb]. Trailing empty
			// parts are dropped, so "abb:" gives [abb] and ":" gives an empty array.
			final String[] searchStringSplitted = searchString.split(":");
			// No value after the colon, so the whole term, colon included, becomes a catch-all
			// value.
			if (searchStringSplitted.length <= 1) {
				return new SearchTermModel(null, toLowerCaseWildcardAndEscapeQuery(searchString));
			}
			String strFieldname = convertFieldName(searchStringSplitted[0]);
			// A null result means the name matches neither a configured search field nor a dynamic
			// attribute of the given entities.
			SearchField fieldName = SearchFieldUtil.getSearchFieldByName(strFieldname, searchableEntityDynAttributes);
			if (fieldName != null) {
				String searchTerm = searchString.substring(searchString.indexOf(':') + 1); // after ":"
				return new SearchTermModel(fieldName, toLowerCaseWildcardAndEscapeQuery(searchTerm));
			}
			// An unknown field aborts the whole parse, not just this one term.
			throw new InvalidSearchFieldException(strFieldname);
		}

		// Default Search with catchall
		return new SearchTermModel(null, toLowerCaseWildcardAndEscapeQuery(searchString));
	}

	/**
	 * Trims the field name entered by the user.
	 *
	 * @param userFieldName the field name, may be null.
	 */
	private static String convertFieldName(String userFieldName) {
		if (userFieldName == null) {
			return null;
		}
		return userFieldName.trim();
	}

	/**
	 * Converts the search string to lowercase and escapes the query characters. Asterisks (*)
	 * are kept unescaped so they still work as wildcards.
	 *
	 * @param searchString
	 *            The term to converted as string or <code>null</code>.
	 * @return A lowercase-converted string or <code>null</code> if <code>searchString</code> is null
	 */
	private static String toLowerCaseWildcardAndEscapeQuery(@Nullable String searchString) {
		if (searchString == null) {
			return null;
		}

		// escapeQueryChars turns * into \*, and the replacement turns it back. For example,
		// "Foo*?" becomes "foo\*\?" and then "foo*\?".
		if (searchString.contains("*")) { // check if we have asterisks to keep
			return ClientUtils.escapeQueryChars(searchString.toLowerCase())
					.replaceAll("\\\\\\*", "*"); // re-add any asterisks we have escaped
		} else {
			return ClientUtils.escapeQueryChars(searchString.toLowerCase());
		}
	}
}
