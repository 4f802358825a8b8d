// Stand-in for the maker's permission client library (not served by any registry): publishes the
// items the permission service decides on, with their parents.
package de.braretix.permission.client.kafka;

import java.util.Optional;

public interface PermissionItemProducer {

    /**
     * Publishes the item under its parent, if any, with the given markers; null markers are left
     * out.
     */
    WaitForOffsets publishItem(String itemId, Optional<String> parentId, String... markers);

    WaitForOffsets publishDeletedItem(String itemId);

    /**
     * Runs the action, which publishes all items of the type again; items of the type it did not
     * publish are deleted.
     */
    void republish(String itemType, Runnable republishAction);
}
