/*
 * Fallback I18NString for a term with no translations: every language yields the term itself, and
 * equality and hashing depend only on the term.
 */
package de.braretix.onx.person.business.attributes.i18n;

import com.google.common.base.Objects;

public final class NotTranslatedI18NString implements I18NString
{
	private final String _term;

	public NotTranslatedI18NString(final String term)
	{
		_term = term;
	}

	@Override
	public String toString()
	{
		return "I18NString: NOT TRANSLATED";
	}

	@Override
	public String getFor(final Language locale)
	{
		// Ignores locale, and returns null when built with a null term.
		return _term;
	}

	@Override
	public boolean hasTranslation(final Language locale)
	{
		return false;
	}

	@Override
	public int hashCode()
	{
		return Objects.hashCode(_term);
	}

	@Override
	public boolean equals(final Object obj)
	{
		return this == obj || (obj != null && obj instanceof NotTranslatedI18NString && Objects
				.equal(_term, ((NotTranslatedI18NString)obj)._term));
	}
}
