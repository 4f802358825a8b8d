/*
 * Writes visibility data through two DAOs, one for entity parent links and one for per-item role
 * visibilities. setEntityParents reconciles the requested parents with the stored ones, runs the
 * deletes and inserts in one transaction callback, then asks the workstream service to invalidate
 * indirect parents of every parent touched. The other two writes go straight to their DAO.
 */
package de.braretix.onx.visibility.business.impl;

import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.Multimaps2;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.visibility.business.VisibilityReadDataService;
import de.braretix.onx.visibility.business.VisibilityWriteDataService;
import de.braretix.onx.visibility.integration.persistence.EntityParentsDAO;
import de.braretix.onx.visibility.integration.persistence.ItemVisibilityRoleDAO;
import de.braretix.onx.workstream.business.WorkstreamDataService;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Service
public class VisibilityReadWriteDataService implements VisibilityReadDataService, VisibilityWriteDataService {

    @Autowired
    private EntityParentsDAO _entityParentsDAO;

    @Autowired
    private ItemVisibilityRoleDAO _itemVisibilityRoleDAO;

    @Autowired
    private WorkstreamDataService _workstreamDataService;

    @Autowired
    private TransactionHelper _transactionHelper;

    @Override
    public void setEntityParents(final SetMultimap<EntityId, EntityId> parentsPerChild) {
        // Only children that appear as keys are read, so stored parents of children absent from
        // the map are never compared or removed.
        final ImmutableSetMultimap<EntityId, EntityId> existingParents = _entityParentsDAO
                .getEntityParents(parentsPerChild.keySet());
        // The two difference calls swap their arguments: requested against stored feeds the
        // inserts, stored against requested feeds the deletes.
        final SetMultimap<EntityId, EntityId> newParents = Multimaps2.difference(parentsPerChild, existingParents);
        final SetMultimap<EntityId, EntityId> deleteParents = Multimaps2.difference(existingParents, parentsPerChild);

        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(final TransactionStatus status) {
                // Deletes run before inserts inside the same callback, so both writes fall under
                // the one transaction the helper opens.
                _entityParentsDAO.deleteParents(deleteParents);
                _entityParentsDAO.insertNewParents(newParents);
            }
        });

        // Runs after the transaction callback returns and passes parent ids from both added and
        // removed links, so parents that lost a child are invalidated as well as those that gained
        // one.
        _workstreamDataService.invalidateIndirectParents(Iterables.concat(newParents.values(), deleteParents.values()));
    }

    @Override
    public void setItemRoleVisibilities(final Map<? extends GlobalId, String> itemIdsAndOriginType,
            final SetMultimap<? extends GlobalId, String> rolesPerItem) {
        _itemVisibilityRoleDAO.setItemRoleVisibilities(itemIdsAndOriginType, rolesPerItem);
    }

    @Override
    public void deleteParentsAndChildren(final Set<EntityId> ids) {
        _entityParentsDAO.deleteParentsAndChildren(ids);
    }
}
