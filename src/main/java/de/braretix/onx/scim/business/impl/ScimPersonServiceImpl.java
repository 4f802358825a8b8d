/*
 * Runs SCIM-initiated person changes through PersonService and the storage server. Deletion hands
 * a fresh CollectingDeletionContext to the dependent-person deletion, then runs the callbacks that
 * context gathered and posts its events on the event bus. An image update first stores the new
 * file under a random name, then points the person to it, and only then removes the old file.
 * Removing an image is handed straight to PersonService.
 */
package de.braretix.onx.scim.business.impl;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.server.storage.SaveImageResult;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.ellebex.toro.common.shared.util.ImageType;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.ServerEvent;
import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ValidatableException;
import de.braretix.onx.common.shared.server.util.StorageServerUtil;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.scim.business.ScimPersonService;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Person changes that a SCIM client may make although the profile is managed by SCIM, which the
 * person's own edits may not.
 */
@Service
public class ScimPersonServiceImpl implements ScimPersonService {

    private static final Logger LOG = LoggerFactory.getLogger(ScimPersonServiceImpl.class);

    private final PersonService _personService;

    private final StorageServerHelper _storageServerHelper;

    private final JCEventBus _eventBus;

    @Autowired
    public ScimPersonServiceImpl(final PersonService personService, final StorageServerHelper storageServerHelper,
            final JCEventBus eventBus) {
        _personService = personService;
        _storageServerHelper = storageServerHelper;
        _eventBus = eventBus;
    }

    /**
     * Deletes the person as a dependent deletion, which asks for no permission; the follow-up work
     * of the deletion runs once its transaction has committed.
     */
    @Override
    public void deleteBypassingScimProtection(final PersonId personId) {
        // A new context per call keeps the deleted ids, events and callbacks of separate deletions
        // apart.
        final CollectingDeletionContext deletionContext = new CollectingDeletionContext();
        _personService.deleteDependentPersons(ImmutableSet.of(personId), deletionContext);
        // Runs as soon as the dependent deletion returns. The gathered callbacks run first, then
        // the events are posted.
        deletionContext.afterCommit(_eventBus);
    }

    @Override
    public void deleteFromScim(final PersonId personId) {
        // Same path as deleteBypassingScimProtection, so a SCIM delete gets the same follow-up
        // work.
        deleteBypassingScimProtection(personId);
    }

    /**
     * The image is stored under a new name first, so the old one stays valid until the person
     * points to the new one.
     */
    @Override
    public void updateImageFromScim(final PersonId personId, final String mimeType, final byte[] imageData) {
        // Loaded before the update, so its image name is the file to remove once the person points
        // to the new one.
        final DBPerson person = _personService.getPersonByIdNotNull(personId);
        final String formatName = StorageServerUtil.getFormatNameFromContentType(mimeType);
        // An unknown mime type yields no format name. The call then fails before anything is
        // stored.
        if (formatName == null) {
            throw new ServiceException("Unsupported profile image type " + mimeType + " for " + personId);
        }
        // A fresh random name keeps the new file from overwriting the person's current image.
        final String filename = StorageServerUtil.createRandomFilenameOfProfileImage(personId, formatName);
        final SaveImageResult saveResult = _storageServerHelper.saveFileOnStorageServer(
                new ByteArrayInputStream(imageData), formatName, ImageType.USER_IMAGE.getPath(), filename,
                StorageServerHelper.DEFAULT_IMAGE_SIZES, true);
        // A failed save ends the call before the person record is touched.
        if (!saveResult.isOk()) {
            throw new ServiceException("Failed to save profile image for " + personId
                    + ". Failure message from storageserver is: " + saveResult.getMessage());
        }
        try {
            _personService.updateImage(personId, filename);
        } catch (final ServiceException e) {
            // Removes the just-stored file when the person cannot be updated, then rethrows. Only
            // a ServiceException takes this path.
            _storageServerHelper.deleteFileOnStorageServer(ImageType.USER_IMAGE.getPath(), filename);
            throw e;
        }
        final String oldImage = person.getImage();
        // A person without an image has nothing to clean up.
        if (oldImage != null) {
            _storageServerHelper.deleteFileOnStorageServer(ImageType.USER_IMAGE.getPath(), oldImage);
        }
    }

    @Override
    public void deleteImageFromScim(final PersonId personId) throws ValidatableException {
        _personService.removeImage(personId);
    }

    /**
     * Collects what a deletion leaves for after its commit: events to post and callbacks to run.
     */
    private static final class CollectingDeletionContext implements DeletionContext {

        /**
         * Kept in the order they were added, and posted together as one list.
         */
        private final List<ServerEvent> _events = new ArrayList<>();

        /**
         * A set, so repeated ids collapse. The filter and predicate methods read it to skip items
         * already marked deleted.
         */
        private final Set<ItemId> _deletedItems = new HashSet<>();

        private final List<DeleteTransactionCallback> _callbacks = new ArrayList<>();

        @Override
        public void addServerEvent(final ServerEvent serverEvent) {
            _events.add(serverEvent);
        }

        @Override
        public void addDeletedItem(final ItemId globalId) {
            _deletedItems.add(globalId);
        }

        @Override
        public void addDeletedItems(final Iterable<? extends ItemId> globalIds) {
            globalIds.forEach(_deletedItems::add);
        }

        @Override
        public boolean isItemDeleted(final ItemId globalId) {
            return _deletedItems.contains(globalId);
        }

        @Override
        public <T extends ItemId> ImmutableSet<T> filterItemsNotYetDeleted(final Iterable<T> globalIds) {
            final ImmutableSet.Builder<T> result = ImmutableSet.builder();
            for (final T id : globalIds) {
                if (!_deletedItems.contains(id)) {
                    result.add(id);
                }
            }
            return result.build();
        }

        @Override
        public void attach(final DeleteTransactionCallback callback) {
            _callbacks.add(callback);
        }

        @Override
        public Predicate<ItemId> notYetDeletedPredicate() {
            // Reads the live set, so ids marked deleted after this call are excluded as well.
            return id -> !_deletedItems.contains(id);
        }

        /**
         * A failing callback is logged and does not keep the others from running.
         */
        void afterCommit(final @Nullable JCEventBus eventBus) {
            // Callbacks run in the order they were attached.
            for (final DeleteTransactionCallback callback : _callbacks) {
                try {
                    callback.afterCommit();
                } catch (final RuntimeException e) {
                    LOG.error("Follow-up work of a SCIM deletion failed", e);
                }
            }
            // Nothing is posted without a bus or when no event was collected.
            if (eventBus != null && !_events.isEmpty()) {
                eventBus.post(_events);
            }
        }
    }
}
