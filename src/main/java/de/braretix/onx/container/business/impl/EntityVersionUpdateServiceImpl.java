/*
 * Releases an entity version by loading it, setting its target status and version type, and moving
 * its version numbers. It then writes it back through the read/write data service and returns a
 * release event built from the reloaded version. Unknown version or status ids fail through
 * InvalidIdServiceException.check.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.ellebex.toro.common.shared.model.InvalidIdServiceException;
import com.ellebex.toro.common.shared.model.ServiceException;

import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityVersionReadWriteDataService;
import de.braretix.onx.container.business.EntityVersionUpdateService;
import de.braretix.onx.container.business.events.EntityVersionReleaseEvent;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.db.DBEntityVersion;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class EntityVersionUpdateServiceImpl implements EntityVersionUpdateService {

    @Autowired
    private EntityVersionReadWriteDataService _entityVersionDataService;

    @Autowired
    private EntityConfigService _entityConfigService;

    /**
     * Fails through InvalidIdServiceException.check when the id cache finds no version.
     */
    @Nonnull
    private EntityVersion getVersionByIdNonNull(@Nonnull final EntityVersionId id) {
        return InvalidIdServiceException.check(_entityVersionDataService.getById(id));
    }

    @Override
    public EntityVersionReleaseEvent releaseVersion(@Nonnull final EntityVersionId entityVersionId,
            @Nonnull final EntityStatusId targetStatusId,
            @Nonnull final EntityVersionType targetType,
            @Nonnull final PersonId releaser, final boolean notifyAuthor) {

        final EntityVersion version = getVersionByIdNonNull(entityVersionId);

        // Builds a writable copy; the cached version object is not changed.
        final DBEntityVersion dbVersion = new DBEntityVersion(version);

        // The status id is resolved through the entity configuration; an unknown id fails before
        // anything is written.
        final EntityStatus releaseStatus = InvalidIdServiceException
                .check(_entityConfigService.getEntityStatusById(targetStatusId));
        dbVersion.setStatus(releaseStatus);
        dbVersion.setVersionType(targetType);

        switch (targetType) {
       
            // Minor release: for example, major 2, minor 3, draft 4 becomes 2, 4, 0. The major
            // number is kept.
            case MINOR:
                dbVersion.setMinorVersion(version.getMinorVersion() + 1);
                dbVersion.setDraftVersion(0);
                break;
            // Major release: 2, 3, 4 becomes 3, 0, 0.
            case MAJOR:
                dbVersion.setMinorVersion(0);
                dbVersion.setDraftVersion(0);
                dbVersion.setMajorVersion(version.getMajorVersion() + 1);
                break;
            // Any other type fails here, before the update is written.
            default:
                throw new ServiceException();
        }

        // An existing release date is kept, so re-releasing does not move it.
        if (dbVersion.getReleaseDate() == null) {
            dbVersion.setReleaseDate(new DateWithoutTimezone());
        }
        _entityVersionDataService.update(dbVersion);

        // update invalidated this version's cache entry, so this reload reflects the stored
        // release.
        return new EntityVersionReleaseEvent(getVersionByIdNonNull(version.getId()), releaser, notifyAuthor);
    }

}
