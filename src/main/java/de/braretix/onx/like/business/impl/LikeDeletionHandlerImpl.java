/*
 * Cascades the deletion of parent items to their likes. For each parent id it has the like write
 * service delete that item's likes, then hands the returned callback to the shared deletion
 * context.
 */
package de.braretix.onx.like.business.impl;

import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.like.business.LikeDeletionHandler;
import de.braretix.onx.like.business.LikeWriteDataService;

import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LikeDeletionHandlerImpl implements LikeDeletionHandler {

  @Autowired
  private LikeWriteDataService _likeWriteService;

  @Override
  public void handleCascadeDelete(final Set<? extends ItemId> parentIds,
                                  final DeletionContext deletionContext) {
    for (final ItemId parentId : parentIds) {
      final DeleteTransactionCallback callback = _likeWriteService.deleteAllForItem(parentId);
      // The callback is attached, not run, so the context decides when it runs. An empty id set
      // attaches nothing.
      deletionContext.attach(callback);
    }
  }

}
