/*
 * A link that stays inside the platform. It may name the linked object's GlobalId and an explicit
 * title, and both may be null. One constructor takes a LinkId and one does not. The display title
 * falls back to the url when no title was given, and getUrlCleaned removes a single leading '#'.
 */
package de.braretix.onx.workstream.shared.model.attachments;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.link.shared.model.LinkId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class InternalLinkAttachment extends LinkAttachment
{
	private static final long serialVersionUID = 1L;
	/**
	 * Nullable; set only through the constructors.
	 */
	private GlobalId _linkedId;
	private String _title;

	/**
	 * @deprecated Constructor for deserialization only.
	 */
	@Deprecated
	public InternalLinkAttachment()
	{
		super();
	}

	/**
	 * Builds without a LinkId, so getId returns null until setId is called.
	 */
	public InternalLinkAttachment(@Nonnull final String url, @Nullable final String title,
									@Nonnull final String faviconUrl, @Nullable final GlobalId linkedId)
	{
		super(url);
		_title = title;
		_linkedId = linkedId;
	}

	public InternalLinkAttachment(@Nonnull final LinkId linkId, @Nonnull final String url,
									@Nullable final String title, @Nullable final GlobalId linkedId)
	{
		super(linkId, url);
		_title = title;
		_linkedId = linkedId;
	}

	@CheckForNull
	public GlobalId getLinkedId()
	{
		return _linkedId;
	}

	@Override
	public <T> T accept(final AttachmentVisitor<T> visitor)
	{
		return visitor.visit(this);
	}

	@Override
	protected MoreObjects.ToStringHelper toStringHelper()
	{
		// Extends the base description with the linked id and title, so toString shows all four
		// fields.
		return super.toStringHelper().add("linkedId", _linkedId).add("title", _title);
	}

	@Override
	public String getTitle(final LocalizedMessages localizedMessages)
	{
		// With a null title the url is shown; for example title null and url "#page" yields
		// "#page".
		return MoreObjects.<String>firstNonNull(_title, getUrl());
	}

	@Override
	public String getRawTitle()
	{
		// Unlike getTitle this has no fallback and can return null.
		return _title;
	}

	@Nonnull
	public String getUrlCleaned()
	{
		// some urls carry a leading '#', which is stripped here
		String url = getUrl();
		// Only one character is removed: "#page" becomes "page" and "##page" becomes "#page"; a
		// url without a leading '#' is returned as is.
		url = url.startsWith("#") ? url.substring(1) : url;
		return url;
	}
}
