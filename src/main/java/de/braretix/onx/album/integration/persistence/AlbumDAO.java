package de.braretix.onx.album.integration.persistence;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.container.shared.model.GlobalId;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Persistence for albums and their images. Methods that take sets look up or delete many rows in
 * one call.
 */
public interface AlbumDAO {

    @Nonnull
    ImmutableList<DBAlbum> getAlbumsByParentIds(
            @Nonnull Set<? extends GlobalId> parentIds);

    /**
     * The result is keyed by album id.
     */
    @Nonnull
    Map<AlbumId, DBAlbum> getAlbumsByIds(@Nonnull Set<? extends AlbumId> ids);

    /**
     * Creates an album in the database,
     * assigns an id and returns that id.
     */
    AlbumId insertAlbum(DBAlbum album);

    /**
     * Updates title of album
     */
    void updateAlbumTitle(@Nonnull AlbumId id, @Nonnull String title);

    /**
     * Updates location of album
     */
    void updateAlbumLocation(@Nonnull AlbumId id, @Nonnull String location);

    /**
     * Updates description/body of album
     */
    void updateAlbumDescription(@Nonnull AlbumId id,
            @Nonnull String description);

    @Nonnull
    ImmutableList<DBAlbumImage> getImagesByAlbumIds(
            @Nonnull Set<? extends AlbumId> albumIds);

    /**
     * The result is keyed by image id.
     */
    @Nonnull
    ImmutableMap<AlbumImageId, DBAlbumImage> getImagesByIds(@Nonnull Set<? extends AlbumImageId> imageIds);

    /**
     * Adds an image to an album
     */
    AlbumImageId insertImage(DBAlbumImage image);

    /**
     * Writes the given image back using its own id.
     */
    void updateImage(DBAlbumImage image);

    void deleteAlbum(AlbumId albumId);

    /**
     * Takes a set, so each image id is deleted only once.
     */
    void deleteImages(@Nonnull Set<AlbumImageId> imageIds);

    /**
     * Updates the edit timestamp.
     */
    void updateAlbumEditDate(AlbumId albumId);

    /**
     * Find album for given item.
     */
    DBAlbum getNoModuleDBAlbumByParentId(GlobalId parentId);

    /**
     * Get default album for given item id or null if none exists.
     */
    DBAlbum getDefaultAlbum(GlobalId itemId);

    /**
     * Set default album for given item id.
     * Existing default album will be replaced.
     */
    void setDefaultAlbum(GlobalId itemId, AlbumId albumId)
            throws DAOException;

}
