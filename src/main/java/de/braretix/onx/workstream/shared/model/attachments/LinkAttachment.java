/*
 * The shared base for link attachments. It stores an optional LinkId and a required url, always
 * reports type LINK, and reports zero likes and zero comments. Subclasses decide the titles. They
 * customise toString only by extending toStringHelper, because toString itself is final.
 */
package de.braretix.onx.workstream.shared.model.attachments;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.link.shared.model.LinkId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class LinkAttachment implements Attachment
{
	private static final long serialVersionUID = 2559259996085666221L;
	/**
	 * Null when built with the url-only constructor until setId assigns it.
	 */
	private LinkId _linkId;
	private String _url;

	/**
	 * @deprecated Constructor for deserialization only.
	 */
	@Deprecated
	public LinkAttachment()
	{
		super();
	}

	/**
	 * Leaves the link id null.
	 */
	public LinkAttachment(@Nonnull final String url)
	{
		super();
		_url = url;
	}

	public LinkAttachment(@Nonnull final LinkId linkId, @Nonnull final String url)
	{
		super();
		_linkId = linkId;
		_url = url;
	}

	/**
	 * Must return a displayable title; subclasses derive it from the url when no better title
	 * exists.
	 */
	@Nonnull
	public abstract String getTitle(@Nonnull final LocalizedMessages localizedMessages);

	@CheckForNull
	public abstract String getRawTitle();

	public void setId(@Nullable final LinkId id)
	{
		_linkId = id;
	}

	@Nonnull
	public String getUrl()
	{
		return _url;
	}

	/**
	 * Returns the LinkId as a GlobalId, so the result is null until a link id is set.
	 */
	@Override
	public GlobalId getId()
	{
		return _linkId;
	}

	@Override
	public AttachmentType getType()
	{
		return AttachmentType.LINK;
	}

	/**
	 * Final so every subclass prints through the same helper chain.
	 */
	@Override
	public final String toString()
	{
		return toStringHelper().toString();
	}

	@Nonnull
	protected MoreObjects.ToStringHelper toStringHelper()
	{
		// The starting point that subclasses extend by appending their own fields.
		return MoreObjects.toStringHelper(this).add("linkId", _linkId).add("url", _url);
	}

	@Override
	public int getLikeCount()
	{
		return 0;
	}

	@Override
	public int getCommentCount()
	{
		return 0;
	}
}
