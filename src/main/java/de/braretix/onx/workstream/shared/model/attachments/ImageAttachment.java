/*
 * A mutable album image attachment of type PHOTO. The public no-argument constructor and the
 * setters let the id, url and title be filled in after creation. Like and comment counts can only
 * be given through the full constructor.
 */
package de.braretix.onx.workstream.shared.model.attachments;

import com.google.common.base.MoreObjects;

import de.braretix.onx.album.shared.model.AlbumImageId;

import javax.annotation.Nullable;

public class ImageAttachment implements Attachment
{
	private static final long serialVersionUID = -7541699854206435427L;
	private AlbumImageId _id;
	private String _url;
	private String _title;
	private int _likeCount;
	private int _commentCount;

	/**
	 * Leaves every field null or zero; the setters must supply id, url and title afterwards.
	 */
	public ImageAttachment()
	{
	}

	/**
	 * The only way to set like and comment counts; no setter exists for them.
	 */
	public ImageAttachment(final AlbumImageId id, final String url, final String title, final int likeCount,
							final int commentCount)
	{
		super();
		_id = id;
		_url = url;
		_title = title;
		_likeCount = likeCount;
		_commentCount = commentCount;
	}

	@Override
	public <T> T accept(final AttachmentVisitor<T> visitor)
	{
		return visitor.visit(this);
	}

	public void setId(final AlbumImageId id)
	{
		_id = id;
	}

	@Override
	public AlbumImageId getId()
	{
		return _id;
	}

	public void setUrl(final String url)
	{
		_url = url;
	}

	public String getUrl()
	{
		return _url;
	}

	/**
	 * May return null when no title was given or setTitle received null.
	 */
	public String getTitle()
	{
		return _title;
	}

	public void setTitle(@Nullable final String title)
	{
		_title = title;
	}

	@Override
	public int getLikeCount()
	{
		return _likeCount;
	}

	@Override
	public int getCommentCount()
	{
		return _commentCount;
	}

	@Override
	public AttachmentType getType()
	{
		return AttachmentType.PHOTO;
	}

	@Override
	public String toString()
	{
		// Includes both counts, which are zero for instances made with the no-argument
		// constructor.
		return MoreObjects.toStringHelper(this).add("id", _id).add("url", _url).add("title", _title)
			.add("likeCount", _likeCount).add("commentCount", _commentCount)
			.toString();
	}
}
