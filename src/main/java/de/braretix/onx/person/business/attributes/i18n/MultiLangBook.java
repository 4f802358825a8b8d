/*
 * Merges several per-language Translations into one lookup from term to I18NString. The
 * constructor flattens every Translation into one list, groups it by key with Multimaps.index, and
 * turns each key's group into a TranslatedI18NString holding that key's text in each language.
 * getI18n then answers lookups and falls back to a NotTranslatedI18NString that echoes the term
 * when the term is unknown or null. The map is immutable, so a book never changes after
 * construction.
 */
package de.braretix.onx.person.business.attributes.i18n;

import com.google.common.base.Function;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class MultiLangBook
{
    /**
     * Grouping key for Multimaps.index: the translation's key.
     */
    private static final Function<Translation, String> BY_TERM_FUNC = new Function<Translation, String>()
    {
        @Override
        public String apply(final Translation input)
        {
            return termOf(input);
        }
    };

    /**
     * One entry per key that appeared in any of the given Translations; built once and never
     * modified.
     */
    private final ImmutableMap<String, I18NString> _i18ns;

    public MultiLangBook(final Collection<Translations> manyTranslations)
    {
        // A single list is needed because Multimaps.index takes one Iterable; its order follows
        // the iteration order of manyTranslations.
        final List<Translation> allTranslations = new LinkedList<>();
        for (final Translations ts : manyTranslations)
        {
            allTranslations.addAll(ts.getTranslations());
        }

        final ImmutableListMultimap<String, Translation> translationsByTerm = Multimaps
                .index(allTranslations, BY_TERM_FUNC);
        // Example: Translations for de and en that both define "title" yield one entry "title"
        // whose I18NString answers both languages; if two inputs give the same language for one
        // key, the one iterated later wins inside TranslatedI18NString.
        _i18ns = ImmutableMap
                .copyOf(Maps.transformEntries(translationsByTerm.asMap(), TO_I18N_STRING));
    }

    private static final Maps.EntryTransformer<String, Collection<Translation>, I18NString> TO_I18N_STRING = new Maps.EntryTransformer<String, Collection<Translation>, I18NString>()
                                                                                                             {
                                                                                                                 @Override
                                                                                                                 public I18NString transformEntry(final String term,
                                                                                                                         final Collection<Translation> translations)
                                                                                                                 {
                                                                                                                     return createI18NString(
                                                                                                                             term,
                                                                                                                             translations);
                                                                                                                 }
                                                                                                             };

    @Nonnull
    public I18NString getI18n(@Nullable final String term)
    {
        final I18NString i18nString = _i18ns.get(term);
        if (i18nString != null)
        {
            return i18nString;
        }
        // Unknown terms get a new fallback whose getFor returns the term itself and whose
        // hasTranslation is false.
        return new NotTranslatedI18NString(term);
    }

    /**
     * All terms that have at least one translation.
     */
    @Nonnull
    public Set<String> getAllTerms()
    {
        return _i18ns.keySet();
    }

    @Override
    public String toString()
    {
        return "MultiLangBook:" + _i18ns;
    }

    private static I18NString createI18NString(final String term,
            final Collection<Translation> translations)
    {
        return term != null && translations != null ? new TranslatedI18NString(
                term, translations) : null;
    }

    private static String termOf(final Translation input)
    {
        return input != null ? input.getKey() : null;
    }
}
