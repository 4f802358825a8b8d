/*
 * Declares the localized texts for search providers under the Search/Provider/ key prefix,
 * published as the SearchProviderConstants dictionary. Each method's DefaultValue is its fallback
 * text, and placeholders such as {0} and {1} are filled from the method's arguments in order.
 */
package com.ellebex.toro.common.shared.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.onx.searchnew.shared.model.SearchProviderId;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;

@Properties.KeyPrefix(SearchProviderConstants.SEARCH_PROVIDER_CONSTANTS_PREFIX)
@DynamicI18n.DynamicI18nDictionaryName("SearchProviderConstants")
public interface SearchProviderConstants extends DynamicPropertyMessages
{
  /**
   * Kept as a constant so that the KeyPrefix annotation above can refer to it, because annotation
   * values must be compile-time constants.
   */
  public final static String SEARCH_PROVIDER_CONSTANTS_PREFIX = "Search/Provider/";

  /**
   * Generates a localized name for a search provider.
   */
  @Properties.DefaultValue(
      "{0}")
  public String getName(@Nonnull SearchProviderId searchProviderId);

  /**
   * Description and DefaultValue are separate annotations, so the default text can be changed
   * without touching the description.
   */
  @Properties.Description("The title-label for a searchresult of this searchprovider")
  @Properties.DefaultValue(
      "Title")
  public String getResultTitleLabel();

  @Properties.Description("The description-label for a searchresult of this searchprovider")
  @Properties.DefaultValue(
      "Description")
  public String getResultDescriptionLabel();

  /**
   * The default text is HTML, with {0} as the provider and {1} as the query wrapped in &quot;
   * entities. Shown as plain text, the tags and entities would appear literally.
   */
  @Properties.DefaultValue("<strong>{0}</strong> did not return any results for your query <strong>&quot;{1}&quot;</strong>")
  public String noResultsForProvider(@Nonnull SearchProviderId searchProviderId,
      @Nonnull String query);

  /**
   * {0} is filled from the provider id, in the same way as in getName.
   */
  @Properties.DefaultValue("{0} does not support a search without a query")
  public String emptyQueryNotSupported(@Nonnull SearchProviderId searchProviderId);
}
