/*
 * A link to an external URL. The URL serves as both the raw title and the display title, so the
 * localized messages passed to getTitle are not consulted.
 */
package de.braretix.onx.workstream.shared.model.attachments;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.link.shared.model.LinkId;

import javax.annotation.Nonnull;

public class ExternalLinkAttachment extends LinkAttachment
{
	private static final long serialVersionUID = 1L;

	@Deprecated
	public ExternalLinkAttachment()
	{
	}

	public ExternalLinkAttachment(@Nonnull final LinkId linkId, @Nonnull final String url)
	{
		super(linkId, url);
	}

	@Override
	public <T> T accept(final AttachmentVisitor<T> visitor)
	{
		return visitor.visit(this);
	}

	/**
	 * Adds no fields, so the output shows only the base link id and url.
	 */
	@Override
	protected MoreObjects.ToStringHelper toStringHelper()
	{
		return super.toStringHelper();
	}

	@Override
	public String getTitle(final LocalizedMessages localizedMessages)
	{
		// Because getRawTitle returns the url, both arguments are the url, and the result is the
		// url whenever it is set.
		return MoreObjects.<String>firstNonNull(getRawTitle(), getUrl());
	}

	@Override
	public String getRawTitle()
	{
		// No separate title is stored, so the url is returned instead.
		return getUrl();
	}
}
