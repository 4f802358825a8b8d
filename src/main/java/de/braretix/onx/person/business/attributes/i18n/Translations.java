/*
 * Holds the translations of one language, keyed by term. They come either from two-column CSV text
 * parsed by parseCSV, or from a ready Iterable, which the second constructor filters to non-null
 * entries of its own language and indexes by key. Parsing and indexing errors surface as
 * ConfigErrorException subtypes. translate and getTranslator look up a term's text and return null
 * when it is absent.
 */
package de.braretix.onx.person.business.attributes.i18n;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import de.braretix.onx.person.business.attributes.errors.ConfigErrorException;
import de.braretix.onx.person.business.attributes.errors.DynamicConfigurationExceptions;
import de.braretix.onx.util.server.CSVParser;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Collection;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;

@ParametersAreNonnullByDefault
public class Translations
{
    private final Language                _language;
    /**
     * Immutable map from key to Translation, with each key appearing once.
     */
    private final ImmutableMap<String, Translation> _translations;

    public Translations(final Language language,
            final String translationsCfg) throws ConfigErrorException
    {
        // parseCSV tags every entry with this same language, so the language filter in the other
        // constructor keeps all of them.
        this(language, parseCSV(language, translationsCfg));
    }

    public Translations(final Language language,
            final Iterable<Translation> translations) throws ConfigErrorException
    {
        try
        {
            _language = language;
            // uniqueIndex throws IllegalArgumentException when two kept entries share a key, and
            // that becomes an I18nFormatError; entries of other languages are dropped silently.
            _translations = FluentIterable.from(translations)
                    .filter(Predicates.notNull())
                    .filter(Translation.isOfLanguage(language))
                    .uniqueIndex(Translation.TO_KEY);
        }
        catch (final IllegalArgumentException e)
        {
            throw new DynamicConfigurationExceptions.I18nFormatError(e.getMessage());
        }
    }

    /**
     * @throws ConfigErrorException if a line is malformed or the CSV cannot be parsed
     */
    @Nonnull
    public static Iterable<Translation> parseCSV(final Language language,
            final String translationsCfg) throws ConfigErrorException
    {
        try
        {
            // Holds the keys seen so far, including keys whose value was empty, so an empty-valued
            // line still blocks a later line that reuses its key.
            final Set<String> keys = Sets.newHashSet();
            final ImmutableList.Builder<Translation> builder = ImmutableList
                    .builder();
            for (final CSVParser.CSVLine line : CSVParser.read(translationsCfg))
            {
                // Blank lines are skipped without error.
                if (!line.isEmpty())
                {
                    if (line.fields().size() != 2)
                    {
                        throw new DynamicConfigurationExceptions.I18nLineFormatError(line);
                    }

                    // first column is the key
                    final String key = line.fields().get(0);
                    if (key.isEmpty())
                    {
                        throw new DynamicConfigurationExceptions.I18nMissingNameError(line);
                    }
                    if (keys.contains(key))
                    {
                        throw new DynamicConfigurationExceptions.I18nDuplicateKeyError(line);
                    }
                    keys.add(key);

                    // second column is the value; empty values are skipped
                    final String value = line.fields().get(1);
                    // Such lines yield no Translation, so translate returns null for that key and
                    // I18NString lookups fall back to the term.
                    if (!StringUtils.isEmpty(value))
                    {
                        builder.add(new Translation(language, key, value));
                    }
                }
            }

            return builder.build();
        }
        catch (final IllegalArgumentException e)
        {
            // Any IllegalArgumentException thrown inside the try is reported without a line
            // number.
            throw new DynamicConfigurationExceptions.I18nFormatError(e.getMessage());
        }
    }

    @Nonnull
    public Collection<Translation> getTranslations()
    {
        return _translations.values();
    }

    @Nonnull
    public Language getLanguage()
    {
        return _language;
    }

    @CheckForNull
    public String translate(final String term)
    {
        final Translation translation = _translations.get(term);
        // Returns null for unknown terms, unlike I18NString.getFor, which falls back to the term.
        return translation != null ? translation.getValue() : null;
    }

    @Nonnull
    public final Function<String, String> getTranslator()
    {
        // The returned function reads this instance's map on each call.
        return new NullPermeableFunction<String, String>()
        {
            @Override
            protected String applySafe(final String input)
            {
                return translate(input);
            }
        };
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(Translations.class)
                .add("language", _language).add("_translations", _translations)
                .toString();
    }

}
