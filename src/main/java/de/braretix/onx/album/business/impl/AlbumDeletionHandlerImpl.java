/*
 * Handles cascade deletion of albums when their parent items are deleted. handleCascadeDelete
 * keeps only the parent ids that are GlobalIds and asks AlbumService for the albums under them.
 * Each album not yet deleted is recorded in the shared DeletionContext. The albums' own dependents
 * are then deleted through CascadeDeleteService before AlbumService removes the album rows
 * themselves.
 */
package de.braretix.onx.album.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.album.business.AlbumDeletionHandler;
import de.braretix.onx.album.business.AlbumService;
import de.braretix.onx.album.shared.model.AlbumId;
import de.braretix.onx.common.deletion.CascadeDeleteService;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.business.events.ItemDeletedEvent;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Handle deletion of {@link de.braretix.onx.album.shared.model.DBAlbum}s.
 *
 * @see de.braretix.onx.album.shared.model.DBAlbum
 */
@Service
public class AlbumDeletionHandlerImpl implements AlbumDeletionHandler {

  @Autowired
  private AlbumService _albumService;
  @Autowired
  private CascadeDeleteService _cascadeDeleteService;

  @Override
  public void handleCascadeDelete(final Set<? extends ItemId> parentIds, final DeletionContext deletionContext) {
    // getAlbumIdsByParentIds and deleteDependentAlbums both take GlobalIds, so other ItemId kinds
    // are dropped. For example, a set holding one GlobalId and one AlbumId queries albums for the
    // GlobalId alone.
    final ImmutableSet<GlobalId> filteredParentIds =
      FluentIterable.from(parentIds)
                    .filter(GlobalId.class)
                    .toSet();

    ImmutableSet.Builder<AlbumId> deletionBuilder = ImmutableSet.builder();

    addAlbumIdsForDeletion(_albumService.getAlbumIdsByParentIds(filteredParentIds), deletionContext, deletionBuilder);

    ImmutableSet<AlbumId> albumIdsToDelete = deletionBuilder.build();

    // deletes the dependents of the albums, e.g. images
    _cascadeDeleteService.cascadeDelete(albumIdsToDelete, deletionContext);

    // Explicitly, delete the albums, too.
    _albumService.deleteDependentAlbums(albumIdsToDelete, filteredParentIds, deletionContext);
  }

  /**
   * Each album is marked in the context before any cascading runs, so a later step that meets the
   * same id within this deletion skips it.
   */
  private void addAlbumIdsForDeletion(@Nonnull final Iterable<AlbumId> albumIds, @Nonnull final DeletionContext deletionContext,
      @Nonnull final ImmutableSet.Builder<AlbumId> deletionBuilder) {
    for(AlbumId albumId : albumIds) {
      // If the context already holds album A and the parents yield A and B, only B is recorded,
      // gets an ItemDeletedEvent and is returned for deletion.
      if(!deletionContext.isItemDeleted(albumId)) {
        deletionContext.addDeletedItem(albumId);
        deletionContext.addServerEvent(new ItemDeletedEvent(albumId));
        deletionBuilder.add(albumId);
      }
    }
  }

}
