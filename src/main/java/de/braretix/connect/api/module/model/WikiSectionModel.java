/*
 * Final, serializable wiki section with a headline and a text. Both are marked non-null, stored as
 * passed without checks, and returned unchanged by the getters.
 */
package de.braretix.connect.api.module.model;

import java.io.Serializable;

import javax.annotation.Nonnull;

public final class WikiSectionModel
	implements Serializable
{

	private final String _headline;

	private final String _text;

	private static final long serialVersionUID = -1129143717062910443L;

	public WikiSectionModel(
		@Nonnull final String headline,
		@Nonnull final String text)
	{
		this._headline = headline;
		this._text = text;
	}

	@Nonnull
	public String getHeadline()
	{
		return this._headline;
	}

	@Nonnull
	public String getText()
	{
		return this._text;
	}

}
