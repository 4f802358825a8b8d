package de.braretix.onx.album.business;

import com.ellebex.toro.common.shared.server.storage.SaveImageResult;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.album.shared.model.Album;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImage;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.Albums;
import de.braretix.onx.album.shared.model.DBAlbum;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityModuleHandler;
import de.braretix.onx.container.business.ProfileModuleHandler;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.server.model.Item;

import java.io.InputStream;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Album module service for albums and their images. There are two deleteDependentImages overloads:
 * the one taking a DeletionContext returns nothing, while the other returns a
 * DeleteTransactionCallback. That callback is marked CheckReturnValue and must be run once the
 * delete has been committed.
 */
public interface AlbumService extends EntityModuleHandler, ProfileModuleHandler {
  /**
   * If current user has Albums existing in the parent's hierarchy, return the first; else, create a new Album.
   */
  DBAlbum getOrCreateDefaultAlbum(ItemId parentId) throws InvalidIDException;

  /**
   * Returns null when no album has this id, so callers must check before use.
   */
  @CheckForNull
  DBAlbum getDBAlbumById(@Nonnull AlbumId albumId);

  /**
   * Returns null when no image has this id, so callers must check before use.
   */
  @CheckForNull
  DBAlbumImage getDBImageById(@Nonnull AlbumImageId imageId);

  /**
   * Bulk lookup. An ImmutableMap cannot hold null values, so an id with no stored album simply has
   * no entry in the result.
   */
  @Nonnull
  ImmutableMap<AlbumId, DBAlbum> getDBAlbumsByIds(@Nonnull Set<AlbumId> ids);

  /**
   * Bulk lookup. An ImmutableMap cannot hold null values, so an id with no stored image simply has
   * no entry in the result.
   */
  @Nonnull
  ImmutableMap<AlbumImageId, DBAlbumImage> getDBImagesByIds(@Nonnull Set<AlbumImageId> ids);

  /**
   * Insert a new {@link DBAlbumImage} into the table.
   */
  @Nonnull
  AlbumImageId insertDBImage(@Nonnull AlbumId albumId, @Nonnull String title, @Nonnull String filename,
                             @Nonnull PersonId ownerId, boolean generateFeedMessage);

  /**
   * Deletes a {@link DBAlbumImage} from the table, activities will still remain
   * in the activity stream.
   */
  void deleteDBImage(@Nonnull AlbumImageId id, @Nonnull AuthorizationCheckContextWithUserId context);

  /**
   * Removes the {@link DBAlbumImage}s with the given imageIds from the database.
   *
   * Notes:
   *
   * - The caller must ensure that the user is allowed to delete the images.
   */
  void deleteDependentImages(@Nonnull Set<AlbumImageId> imageIds, @Nonnull DeletionContext context);

  /**
   * Removes all {@link DBAlbum}s with an {@link DBAlbum#getParentId()} contained in the parentIds
   * from the database.
   */
  void deleteDependentAlbums(@Nonnull Iterable<AlbumId> albumIds, @Nonnull Set<? extends GlobalId> parentIds, @Nonnull DeletionContext context);

  /**
   * Deletes a {@link DBAlbum} from the table, activities will still remain
   * in the activity stream.
   */
  void deleteDBAlbum(@Nonnull AlbumId albumId, @Nonnull AuthorizationCheckContextWithUserId context);

  /**
   * Inserts a new {@link DBAlbum} into the table.
   *
   * @return the id of the newly inserted DBAlbum
   */
  AlbumId insertDBAlbum(DBAlbum album, boolean generateFeedMessage);

  /**
   * Updates counters and details in {@link DBAlbumImage} on the image
   */
  void updateDBImage(DBAlbumImage image);

  /**
   * Gives back a List of all Albums of a given Parent.
   * Filtered by user authorization.
   *
   * @param parentId       id of parent to get all albums from
   * @param start          start row of this chunk
   * @param size           size of chunk to be returned
   * @param context        the authorization context with the locale to format the dates
   * @return ListAndCount for AlbumModel
   */
  ListAndCount<Album> getAlbumListByParentId(GlobalId parentId, int start, int size, @Nonnull AuthorizationCheckContextWithLocale context);

  /**
   * @return The number of images in the AlbumGallery of a profile.
   */
  int imageCountByParentId(@Nonnull GlobalId parentId);

  /**
   * @return the list of albums for the given parent
   */
  Albums getAlbumsByParentId(@Nonnull Item<? extends GlobalId> parent, @Nonnull AuthorizationCheckContextWithLocale context) throws InvalidIDException;

  /**
   * Gives back a list of all {@link AlbumImage}s of a given Album.
   * Filtered by user authorization.
   *
   * @param albumId id of album to get all images from
   * @param start   start row of this chunk
   * @param length  size of chunk to be returned
   * @return a {@link ListAndCount} for {@link AlbumImage}
   */
  ListAndCount<AlbumImage> getImageListByAlbumId(AlbumId albumId, int start, int length, @Nonnull AuthorizationCheckContextWithLocale context);

  /**
   * update description of album
   *
   * @param album the album to update
   * @param description description of the album to update
   */
  void updateAlbumDescription(@Nonnull DBAlbum album, @Nonnull String description);

  /**
   * update location of album
   *
   * @param album the album to update
   * @param location location of the album to update
   */
  void updateAlbumLocation(@Nonnull DBAlbum album, String location);

  /**
   * update title of album
   *
   * @param album the album to update
   * @param title title of the album to update
   */
  void updateAlbumTitle(@Nonnull DBAlbum album, String title);

  /**
   * @return all images belonging to an album
   */
  @Nonnull
  ImmutableList<DBAlbumImage> getImagesByAlbumId(@Nonnull AlbumId albumId);

  /**
   * @return all images belonging to a set of albums
   */
  @Nonnull
  ImmutableListMultimap<AlbumId, DBAlbumImage> getImagesByAlbumIds(@Nonnull Set<AlbumId> albumIds);

  /**
   * @return the {@link DBAlbum} belonging to the requested parentId.
   */
  @Nonnull
  DBAlbum getNoModuleDBAlbumByParentId(GlobalId parentId) throws InvalidIDException;

  /**
   * Takes the same locale-aware context as the list methods, whose documentation says the locale
   * is used to format dates.
   */
  AlbumImage getImageById(@Nonnull AlbumImageId imageId, @Nonnull AuthorizationCheckContextWithLocale context);

  /**
   * Batch form of getImageById. Because the result is an ImmutableMap, an id with no matching
   * image is left out instead of being mapped to null.
   */
  @Nonnull
  ImmutableMap<AlbumImageId, AlbumImage> getImageByIds(@Nonnull Set<AlbumImageId> imageIds,
                                                       @Nonnull AuthorizationCheckContextWithLocale context);

  /**
   * Uploads an image.
   *
   * @param stream       the image to save
   * @param format       the format name of the image
   * @param authorId     the {@link PersonId} of the person that uploaded the image.
   * @param albumId      the {@link AlbumId} of the {@link DBAlbum} to which this image belongs to, or NULL to generate
   *                     one.
   * @param originalFilename the original filename of the image, whose extension is kept
   * @return the result of the save operation
   */
  @Nonnull
  SaveImageResult uploadImage(@Nonnull InputStream stream, @Nonnull String format, @Nonnull PersonId authorId,
                              @Nullable AlbumId albumId, @Nonnull String originalFilename);

  /**
   * Convenience version of the above
   */
  SaveImageResult uploadImage(InputStream stream, PersonId authorId, AlbumId albumId, String fileName);

  /**
   * Return the AlbumIds of all albums of a given set of parents.
   */
  @Nonnull
  ImmutableSet<AlbumId> getAlbumIdsByParentIds(@Nonnull Set<? extends GlobalId> parentIds);

  /**
   * Returns null when there is no such album. It takes a plain AuthorizationContext rather than
   * the locale-aware one used by the list methods.
   */
  @CheckForNull
  Album getAlbumById(@Nonnull AlbumId albumId, @Nonnull AuthorizationContext authorizationContext);

  /**
   * Blocking, returns the callback to be executed when the DB is in the right state (i.e. committed)
   */
  @Nonnull
  @CheckReturnValue
  DeleteTransactionCallback deleteDependentImages(@Nonnull Set<AlbumImageId> imageIds);
}
