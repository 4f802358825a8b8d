/*
 * Activity message recording that an image was added to an album, carrying the image and album ids
 * plus their display names. The ids are final and come either from the stored attributes under
 * IMAGE_ID_KEY and ALBUM_ID_KEY or from constructor arguments. Neither constructor sets the names;
 * they are supplied afterwards through setAlbumName and setImageName.
 */
package de.braretix.onx.workstream.shared.model.messages;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.Date;

import javax.annotation.Nonnull;

public class AlbumImageCreated extends AbstractActivityWorkstreamMessage<GlobalId> {

	private static final long serialVersionUID = 1L;
	private final AlbumImageId _imageId;
	private String _imageName;
	private final AlbumId _albumId;
	private String _albumName;
	public final static String IMAGE_ID_KEY = "image_id";
	/**
	 * Same key string as AlbumCreated.ALBUM_ID_KEY, so both message types store the album id under
	 * one attribute name.
	 */
	public final static String ALBUM_ID_KEY = "album_id";

	public AlbumImageCreated(@Nonnull DBWorkstreamMessage m, @Nonnull PersonTeaserModel author, @Nonnull ImmutableSet<Action> may) {
		super(m, author, may);
		_imageId = AlbumImageId.parse(m.getAttribute(IMAGE_ID_KEY));
		_albumId = AlbumId.parse(m.getAttribute(ALBUM_ID_KEY));
	}

	public AlbumImageCreated(AlbumImageId imageId, AlbumId albumId, PersonId authorId, @Nonnull GlobalId originId) {
		// The current time becomes the created, published and modified date.
		super(authorId, originId, new Date());
		_imageId = imageId;
		_albumId = albumId;
	}

	@Override
	public <T> T accept(MessageVisitor<T> v) {
		return v.visitAlbumImageCreated(this);
	}

	@Override
	public WorkstreamMessageType getType() {
		return WorkstreamMessageType.ALBUM_IMAGE_CREATED;
	}

	public AlbumId getAlbumId() {
		return _albumId;
	}

	public void setAlbumName(@Nonnull String name) {
		_albumName = name;
	}

	/**
	 * Non-null only once setAlbumName has been called, because neither constructor sets it.
	 */
	@Nonnull
	public String getAlbumName() {
		return _albumName;
	}

	public AlbumImageId getImageId() {
		return _imageId;
	}

	public void setImageName(@Nonnull String name) {
		_imageName = name;
	}

	/**
	 * Likewise depends on an earlier setImageName call.
	 */
	@Nonnull
	public String getImageName() {
		return _imageName;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("imageId", _imageId).add("imageName", _imageName).add("albumId", _albumId).add("albumName", _albumName).toString();
	}
}
