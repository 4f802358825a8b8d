/*
 * Declares parameterised search messages as String methods whose English defaults contain numbered
 * placeholders from {0} upward, one for each parameter in declared order. The interface follows
 * the same pattern as SearchConstants, with the key prefix "Search/Messages/", the dictionary name
 * "SearchMessagesOld" and the parent interface DynamicPropertyMessages. Every method is marked
 * @Nonnull.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

@Properties.KeyPrefix("Search/Messages/")
@DynamicI18n.DynamicI18nDictionaryName("SearchMessagesOld")
public interface SearchMessages extends DynamicPropertyMessages {

    /**
     * This default and several others embed HTML such as <strong> and &quot; around the argument,
     * so the returned text is markup rather than plain text.
     */
    @Nonnull
    @Properties.DefaultValue("Your search <strong>&quot;{0}&quot;</strong> did not match any documents.")
    String noResultWithSearchString(String searchString);

    @Nonnull
    @Properties.DefaultValue("Your search did not match any documents.")
    String noResultWithoutSearchString();

    @Nonnull
    @Properties.DefaultValue("Remove a selected filter to retrieve more results.")
    String noResultWithFilterOrSubfilter();

    /**
     * This pairs with singleResult, which takes no parameter and covers the one-hit case. With the
     * default text, a count of 3 reads "3 results".
     */
    @Nonnull
    @Properties.DefaultValue("{0} results")
    String numberOfResultsPlural(int count);

    @Nonnull
    @Properties.DefaultValue("1 result")
    String singleResult();

    @Nonnull
    @Properties.DefaultValue("Search for all <strong>{0}</strong> which contains <strong>\"{1}\"</strong>")
    String searchForAllElementXWithY(String element, String keyword);

    @Nonnull
    @Properties.DefaultValue("Microblog Postings in {0}")
    String microblogPostingsIn(String entityName);

    @Nonnull
    @Properties.DefaultValue("Documents in {0}")
    String documentsIn(String entityName);

    @Nonnull
    @Properties.DefaultValue("Members of {0}")
    String membersOf(String entityName);

    @Nonnull
    @Properties.DefaultValue("Contents of {0}")
    String contentsOf(String entityName);

    @Nonnull
    @Properties.DefaultValue("Unknown search fieldname <strong>&quot;{0}&quot;</strong>")
    String unknownSearchFieldname(@Nonnull String fieldName);

    /**
     * Here {0} is the name and {1} is the date. The three-argument form below places the container
     * at {1} and moves the date to {2}.
     */
    @Nonnull
    @Properties.DefaultValue("{0}, modified {1}")
    String xModifiedAtY(@Nonnull String name, @Nonnull String date);

    @Nonnull
    @Properties.DefaultValue("{0} in {1}, modified {2}")
    String xInYModifedAtZ(@Nonnull String name, @Nonnull String container, @Nonnull String date);

    /**
     * The page title is "Search" when there is no keyword, and pageTitleWithKeyword wraps the
     * keyword in quotes after "Search: ".
     */
    @Nonnull
    @Properties.DefaultValue("Search")
    String pageTitleNoKeyword();

    @Nonnull
    @Properties.DefaultValue("Search: \"{0}\"")
    String pageTitleWithKeyword(String keyword);

}
