/*
 * Workstream message for a comment on an album image, with a GlobalId as origin and the image id
 * held separately. A new message, created for an author and dated now, stores only the image id,
 * so the image name, album id and album name stay null. A message restored from a stored
 * DBWorkstreamMessage gets all four values from its caller, and any of them may be null. Visitors
 * reach it through visitImageCommented.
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
import javax.annotation.Nullable;

/**
 * Image commented.
 *
 */
public class ImageCommented extends AbstractActivityWorkstreamMessage<GlobalId> {
    /**
     * Public attribute key for the image id; nothing in this class uses it.
     */
    public static final String IMAGE_ID_KEY = "image_id";
    private static final long serialVersionUID = 1L;
    private final AlbumImageId _imageId;
    /**
     * Not final because the first constructor never assigns them, so they stay null on that path.
     */
    private String _imageName;
    private AlbumId _albumId;
    private String _albumName;

    public ImageCommented(PersonId authorId, AlbumImageId imageId, @Nonnull GlobalId originId) {
        super(authorId, originId, new Date());
        _imageId = imageId;
    }

    public ImageCommented(@Nonnull DBWorkstreamMessage m, @Nonnull PersonTeaserModel author,
                          @Nonnull ImmutableSet<Action> may, @Nullable AlbumImageId imageId,
                          @Nullable String imageName, @Nullable AlbumId albumId, @Nullable String albumName) {
        super(m, author, may);
        // The imageId parameter is @Nullable, so the final _imageId can be null on this path.
        _imageId = imageId;
        _imageName = imageName;
        _albumId = albumId;
        _albumName = albumName;
    }

    @Override
    public <T> T accept(MessageVisitor<T> v) {
        return v.visitImageCommented(this);
    }

    /**
     * Can return null for a restored message, because that constructor accepts a null image id.
     */
    public AlbumImageId getImageId() {
        return _imageId;
    }

    @Override
    public WorkstreamMessageType getType() {
        // Reports the album-image comment type, while the class itself is typed with a GlobalId
        // origin.
        return WorkstreamMessageType.ALBUM_IMAGE_COMMENTED;
    }

    public String getImageName() {
        return _imageName;
    }

    public AlbumId getAlbumId() {
        return _albumId;
    }

    public String getAlbumName() {
        return _albumName;
    }

    @Override
    public String toString() {
        // Prints the four image and album fields, each of which may show as null.
        return MoreObjects.toStringHelper(this).add("imageId", _imageId).add("imageName", _imageName)
                .add("albumId", _albumId).add("albumName", _albumName).toString();
    }
}
