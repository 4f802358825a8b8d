/*
 * I18NString backed by a map from Language to text for a single term, filled once in the
 * constructor; lookups fall back to the term when no text is stored.
 */
package de.braretix.onx.person.business.attributes.i18n;

import com.google.common.base.Objects;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;

public final class TranslatedI18NString implements I18NString
{
	private final Map<Language, String> _i18nNames = new HashMap<Language, String>();
	private final String _term;

	@ParametersAreNonnullByDefault
	public TranslatedI18NString(final String term,
			final Collection<Translation> translations)
	{
		_term = term;
		for (final Translation t : translations)
		{
			// Entries for other keys are skipped; a repeated language overwrites the earlier
			// value.
			if (_term.equals(t.getKey()))
			{
				_i18nNames.put(t.getLanguage(), t.getValue());
			}
		}
	}

	@Override
	public String getFor(final Language locale)
	{
		final String translation = _i18nNames.get(locale);
		// Empty or absent text, and a null locale, all fall back to the term.
		if (StringUtils.isEmpty(translation))
		{
			return _term;
		}
		return translation;
	}

	@Override
	public boolean hasTranslation(final Language locale)
	{
		// Checks only whether the key is present, so a stored empty value counts as translated
		// even though getFor returns the term.
		return _i18nNames.containsKey(locale);
	}

	@Override
	public String toString()
	{
		return "I18NString:" + _i18nNames;
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(_i18nNames, _term);
	}

	@Override
	public boolean equals(final Object obj)
	{
		return this == obj || (obj != null && obj instanceof TranslatedI18NString && Objects
				.equal(_i18nNames, ((TranslatedI18NString)obj)._i18nNames) && Objects
				.equal(_term, ((TranslatedI18NString)obj)._term));
	}
}
