/*
 * Value type for a language code. Instances are obtained through of, which asks a ValueOfMap whose
 * create builds a new Language for a key. Two instances are equal whenever their code strings are
 * equal. FROM_STRING and TO_STRING adapt of and toString to Guava Functions, for use when
 * transforming collections.
 */
package de.braretix.onx.person.business.attributes.i18n;

import com.google.common.base.Function;
import com.google.common.base.Objects;

import de.braretix.onx.common.shared.util.ValueOfMap;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;

public final class Language
{
    public static final Function<String, Language> FROM_STRING = new NullPermeableFunction<String, Language>()
                                                               {
                                                                   @Override
                                                                   protected Language applySafe(final String input)
                                                                   {
                                                                       return Language.of(input);
                                                                   }
                                                               };
    public static final Function<Language, String> TO_STRING   = new NullPermeableFunction<Language, String>()
                                                               {
                                                                   @Override
                                                                   protected String applySafe(final Language input)
                                                                   {
                                                                       return input.toString();
                                                                   }
                                                               };
    private static final ValueOfMap<String, Language> LANGS = new ValueOfMap<String, Language>()
    {
        @Override
        protected Language create(final String key)
        {
            return new Language(key);
        }

    };

    /**
     * Stored exactly as passed to the constructor, and equals compares it case-sensitively, so
     * "de" and "DE" are different languages.
     */
    private final String _language;
    /**
     * Computed once in the constructor because the string never changes; it must stay consistent
     * with equals, which also looks only at _language.
     */
    private final int    _hashCode;

    /**
     * Private, so callers must go through of and LANGS.
     */
    private Language(@Nonnull final String language)
    {
        _language = language;
        _hashCode = Objects.hashCode(_language);
    }

    @Override
    public String toString()
    {
        return _language;
    }

    @Nonnull
    public static Language of(@Nonnull final String language)
    {
        return LANGS.get(language);
    }

    @Override
    public boolean equals(final Object obj)
    {
        // Compares codes rather than identity, so two separately created instances with the same
        // code are still equal.
        return this == obj || (obj != null && obj instanceof Language && Objects
                .equal(_language, ((Language)obj)._language));
    }

    @Override
    public int hashCode()
    {
        return _hashCode;
    }
}
