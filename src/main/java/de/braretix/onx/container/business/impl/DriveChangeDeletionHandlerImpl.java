package de.braretix.onx.container.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.container.business.DriveChangeDeletionHandler;
import de.braretix.onx.container.business.DriveChangeVersionPublisher;
import de.braretix.onx.container.integration.persistence.EntityVersionDriveChangeDAO;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Implements {@link DriveChangeDeletionHandler}.
 *
 */
@ParametersAreNonnullByDefault
@Service
public class DriveChangeDeletionHandlerImpl implements DriveChangeDeletionHandler {

    private final EntityVersionDriveChangeDAO _entityVersionDriveChangeDAO;
    private final DriveChangeVersionPublisher _driveChangePublicityPublisher;

    /**
     * Construct the handler.
     *
     * @param entityVersionDriveChangeDAO the dao for accessing and changing the table storing the
     *                                    connection between entity versions and drive changes
     * @param driveChangePublicityPublisher the service to publish drive change version publicity to Kafka
     */
    @Autowired
    public DriveChangeDeletionHandlerImpl(EntityVersionDriveChangeDAO entityVersionDriveChangeDAO,
                                   DriveChangeVersionPublisher driveChangePublicityPublisher) {
        _entityVersionDriveChangeDAO = entityVersionDriveChangeDAO;
        _driveChangePublicityPublisher = driveChangePublicityPublisher;
    }

    /**
     * The publisher must run while the version-to-change rows still exist, because it looks up the
     * affected drive changes through them.
     */
    @Override
    public void handleCascadeDelete(Set<? extends ItemId> parentIds, DeletionContext deletionContext) {

        // Only entity version IDs are handled; any other kind of ItemId in parentIds is dropped.
        // An empty result still goes through both calls below.
        final ImmutableSet<EntityVersionId> entityVersionIds = FluentIterable.from(parentIds)
            .filter(EntityVersionId.class)
            .toSet();

        // this also notifies the top level projects via Kafka
        _driveChangePublicityPublisher.deleteEntityVersions(entityVersionIds);

        // delete the DB entries after that, otherwise the publisher cannot find them
        _entityVersionDriveChangeDAO.deleteByEntityVersions(entityVersionIds);
    }
}
