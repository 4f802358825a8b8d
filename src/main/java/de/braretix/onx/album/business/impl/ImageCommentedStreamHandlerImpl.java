/*
 * Turns stored workstream messages about image comments into ImageCommented models and decides how
 * such entries combine. convert reads the image_id attribute, loads the image and then its album
 * through the album service, and fills in titles with fallbacks when either is missing. aggregate
 * lets several comments on one image collapse into one entry, and attributesToDelete hands the
 * base class the image_id key and AlbumImageId type.
 */
package de.braretix.onx.album.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.business.ImageCommentedStreamHandler;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;
import de.braretix.onx.workstream.business.AbstractSingleWorkstreamMessageHandler;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.messages.ImageCommented;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("imageCommentedStreamHandler")
public class ImageCommentedStreamHandlerImpl
        extends AbstractSingleWorkstreamMessageHandler<ImageCommented>
        implements ImageCommentedStreamHandler {

    @Autowired
    private AlbumService _albumService;

    /**
     * Multiple comments for same image -> aggregate
     */
    @Override
    public ImageCommented aggregate(ImageCommented oldEntry,
            ImageCommented newEntry) {
        // Entries combine only for the same image: the newer entry replaces the older one, and
        // null is returned when the images differ.
        if (oldEntry.getImageId().equals(newEntry.getImageId())) {
            return newEntry;
        } else {
            return null;
        }
    }

    @Override
    public boolean isAggregatePossible() {
        return true;
    }

    @Override
    public ImmutableSetMultimap<String, String> attributesToDelete(
            Set<? extends ItemId> itemIds) {
        return attributesToDelete(itemIds, "image_id", AlbumImageId.class);
    }

    @Override
    public ImageCommented convert(DBWorkstreamMessage m,
            PersonTeaserModel author, ImmutableSet<Action> actions,
            AuthorizationCheckContextWithLocale unused) {
        AlbumImageId imageId = AlbumImageId.parse(m
                .getAttribute("image_id"));

        // Lookups chain: an unparseable id skips the image lookup, and a missing image skips the
        // album lookup, leaving both null.
        DBAlbumImage image = (imageId != null ? _albumService
                .getDBImageById(imageId) : null);
        DBAlbum album = (image != null ? _albumService.getDBAlbumById(image
                .getAlbumId()) : null);

        // A missing image gives an empty image title but a null album id, and a missing album
        // gives a null album title.
        return new ImageCommented(m, author, actions, imageId, image != null ? image
                .getTitle() : "", image != null ? image.getAlbumId() : null,
                album != null ? album.getTitle() : null);
    }

}
