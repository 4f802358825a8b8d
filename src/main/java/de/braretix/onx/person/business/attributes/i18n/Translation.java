/*
 * Immutable triple of language, key and translated value. TO_KEY and isOfLanguage expose the key
 * and a language test as a Guava Function and Predicate, which Translations uses to filter a list
 * by language and index it by key.
 */
package de.braretix.onx.person.business.attributes.i18n;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;

import de.braretix.onx.util.shared.NullIsFalsePredicate;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public final class Translation
{
    public static final Function<Translation, String> TO_KEY = new NullPermeableFunction<Translation, String>()
    {
        @Override
        protected String applySafe(final Translation input)
        {
            return input.getKey();
        }
    };

    private final Language _language;
    private final String   _key;
    private final String   _value;

    /**
     * Arguments are stored as given; the class-level non-null default is an annotation only and is
     * not checked at runtime.
     */
    public Translation(final Language language,
            final String key,
            final String value)
    {
        _language = language;
        _key = key;
        _value = value;
    }

    @Nonnull
    public final Language getLanguage()
    {
        return _language;
    }

    @Nonnull
    public final String getKey()
    {
        return _key;
    }

    @Nonnull
    public final String getValue()
    {
        return _value;
    }

    @Nonnull
    public static Predicate<Translation> isOfLanguage(final Language language)
    {
        // Captures language; a match uses Language.equals, which compares the code strings.
        return new NullIsFalsePredicate<Translation>()
        {
            @Override
            protected boolean applySafe(final Translation input)
            {
                return language.equals(input.getLanguage());
            }
        };
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(getClass()).add("language", _language)
                .add("key", _key).add("value", _value).toString();
    }
}
