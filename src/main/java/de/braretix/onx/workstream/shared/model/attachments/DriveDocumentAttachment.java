/*
 * An attachment for a drive document, built in one of two ways. The first constructor describes a
 * stored document with a DriveDocumentId, file size and like and comment counts. The second
 * carries only a DriveTempId, name and MIME type, so the id stays null and size and counts stay
 * zero until setId fills in the id.
 */
package de.braretix.onx.workstream.shared.model.attachments;

import com.google.common.base.MoreObjects;

import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.drive.shared.model.DriveTempId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DriveDocumentAttachment implements Attachment
{
	private static final long serialVersionUID = 1L;
	/**
	 * Null for instances made with the temp-id constructor until setId is called.
	 */
	private DriveDocumentId _id;
	private String _name;
	private DriveTempId _tempId;
	/**
	 * Zero when built from a temp id, since that constructor does not set it.
	 */
	private long _fileSize;
	private int _likeCount;
	private int _commentCount;
	private String _mimeType;

	/**
	 * @deprecated Constructor for deserialization only.
	 */
	@Deprecated
	public DriveDocumentAttachment()
	{
		// nothing to do
	}

	/**
	 * Leaves the temp id null, so getTempId reports null for these instances.
	 */
	public DriveDocumentAttachment(final DriveDocumentId id, final String name, final long fileSize,
									final String mimeType, final int likeCount, final int commentCount)
	{
		super();
		_id = id;
		_name = name;
		_mimeType = mimeType;
		_fileSize = fileSize;
		_likeCount = likeCount;
		_commentCount = commentCount;
	}

	/**
	 * Leaves size, like count and comment count at their zero defaults.
	 */
	public DriveDocumentAttachment(final DriveTempId tempId, final String name, final String mimeType)
	{
		super();
		_tempId = tempId;
		_name = name;
		_mimeType = mimeType;
	}

	@Override
	public <T> T accept(final AttachmentVisitor<T> visitor)
	{
		return visitor.visit(this);
	}

	@Nonnull
	public String getName()
	{
		return _name;
	}

	@Override
	public DriveDocumentId getId()
	{
		return _id;
	}

	@Override
	public AttachmentType getType()
	{
		return AttachmentType.DRIVE_DOCUMENT;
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

	/**
	 * Replaces only the id; a temp id set earlier is kept, so both can be present afterwards.
	 */
	public void setId(final DriveDocumentId id)
	{
		_id = id;
	}

	/**
	 * Non-null only for instances built with the temp-id constructor.
	 */
	@CheckForNull
	public DriveTempId getTempId()
	{
		return _tempId;
	}

	public long getFileSize()
	{
		return _fileSize;
	}

	@Override
	public String toString()
	{
		// Lists every field, including whichever of id and temp id is null.
		return MoreObjects.toStringHelper(this).add("id", _id).add("name", _name).add("tempId", _tempId)
			.add("likeCount", _likeCount).add("commentCount", _commentCount).add("mimeType", _mimeType)
			.add("fileSize", _fileSize)
			.toString();
	}

	@CheckForNull
	public String getMimeType()
	{
		return _mimeType;
	}
}
