/*
 * Serializable document model whose only content is the fixed placeholder string returned by
 * getPlaceHolder.
 */
package de.braretix.connect.api.module.model;

import java.io.Serializable;

import javax.annotation.Nonnull;

/**
 * API model of a single document.
 */
public class DocumentModel
	implements Serializable
{

	private static final long serialVersionUID = 7432326414043315108L;

	@Nonnull
	public String getPlaceHolder()
	{
		return "placeholder";
	}

}
