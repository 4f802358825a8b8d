/*
 * Immutable pair of a static component type and its text. Both constructor arguments are marked
 * non-null but are stored without checks, and the getters return them as passed.
 */
package de.braretix.connect.api.module.model;

import de.braretix.onx.common.shared.model.component.StaticComponentType;

import javax.annotation.Nonnull;

public class RawEditorModel
{

	private final StaticComponentType _rawEditorType;

	private final String _text;

	public RawEditorModel(
		@Nonnull final StaticComponentType rawEditorType,
		@Nonnull final String text)
	{
		this._rawEditorType = rawEditorType;
		this._text = text;
	}

	@Nonnull
	public String getText()
	{
		return this._text;
	}

	@Nonnull
	public StaticComponentType getRawEditorType()
	{
		return this._rawEditorType;
	}

}
