/*
 * Handles cascade deletion of album images when albums are deleted. handleCascadeDelete keeps only
 * the AlbumId parents and loads the images of those albums through AlbumService. Each image not
 * yet in the DeletionContext is recorded as deleted, with an ItemDeletedEvent. The collected ids
 * then go first to CascadeDeleteService for the images' own dependents, and then to AlbumService,
 * which removes the image rows.
 */
package de.braretix.onx.album.business.impl;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.album.business.AlbumImageDeletionHandler;
import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.album.shared.model.AlbumImageId;
import de.braretix.onx.album.shared.model.DBAlbumImage;
import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.business.events.ItemDeletedEvent;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Handle deletion of {@link DBAlbumImage}s.
 *
 * @see DBAlbumImage
 */
@Service
public class AlbumImageDeletionHandlerImpl implements AlbumImageDeletionHandler {

  @Autowired
  private AlbumService _albumService;
  @Autowired
  private CascadeDeleteService _cascadeDeleteService;

  @Override
  public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext context) {
    ImmutableSet.Builder<AlbumImageId> imageIdsToDeleteBuilder = ImmutableSet.builder();

    // Other ItemId kinds among the parents are ignored, since images are looked up by album id
    // only.
    final ImmutableSet<AlbumId> albumIds = ImmutableSet.copyOf(Iterables.filter(parentIds, AlbumId.class));
    handleCascadeDeleteByAlbumId(albumIds, context, imageIdsToDeleteBuilder);

    // The builder produces an ImmutableSet, so an id added twice appears only once.
    final ImmutableSet<AlbumImageId> imageIdsToDelete = imageIdsToDeleteBuilder.build();

    // Delete the images within the db
    if(!imageIdsToDelete.isEmpty()) {
      // Both calls are skipped when nothing is left to delete. For example, the albums had no
      // images, or all of their images were already in the context. Dependents of the images are
      // handled before the image rows are removed.
      _cascadeDeleteService.cascadeDelete(imageIdsToDelete, context);
      _albumService.deleteDependentImages(imageIdsToDelete, context);
    }
  }

  private void handleCascadeDeleteByAlbumId(@Nonnull final Set<AlbumId> albumIds, @Nonnull final DeletionContext context,
      @Nonnull final ImmutableSet.Builder<AlbumImageId> imageIdsToDeleteBuilder) {

    final ImmutableListMultimap<AlbumId, DBAlbumImage> imagesToDelete = _albumService.getImagesByAlbumIds(albumIds);

    // Exclude all images that are already deleted
    final Iterable<AlbumImageId> imageIdsToDelete = Iterables.transform(imagesToDelete.values(), DBAlbumImage.TO_ID);
    // Iterables.transform gives a lazy view, so each DBAlbumImage is mapped to its id only as the
    // loop walks it.
    addToDeletionContextIfNotDeleted(imageIdsToDelete, context, imageIdsToDeleteBuilder);
  }

  private void addToDeletionContextIfNotDeleted(@Nonnull Iterable<AlbumImageId> imageIdsToDelete, @Nonnull final DeletionContext context,
      @Nonnull final ImmutableSet.Builder<AlbumImageId> imageIdsToDeleteBuilder) {
    for(AlbumImageId imageIdToDelete : imageIdsToDelete) {
      // The check-then-mark pair keeps an image from being handled twice when the same context
      // meets it again.
      if(!context.isItemDeleted(imageIdToDelete)) {
        context.addDeletedItem(imageIdToDelete);
        context.addServerEvent(new ItemDeletedEvent(imageIdToDelete));
        imageIdsToDeleteBuilder.add(imageIdToDelete);
      }
    }
  }

}
