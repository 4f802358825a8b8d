package de.braretix.onx.drive.shared.model;

import de.braretix.onx.container.shared.model.AbstractUUIDBasedItemId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Immutable {@link ItemId} that is shared between client and
 * server and is used to identify a created share for an DriveItem.
 *
 */
@ParametersAreNonnullByDefault
public class DriveShareId extends AbstractUUIDBasedItemId {

    private static final long serialVersionUID = 1L;

    /**
     * CONSTRUCTS the id with undefined content.
     *
     * @deprecated do not use this.
     *
     */
    @Deprecated
    public DriveShareId() {
        // nothing to init.
    }

    /**
     * CONSTRUCTS the id.
     *
     * @param uuid the UUID
     */
    public DriveShareId(final UUID uuid) {
        // Unlike DriveDocumentId, this id is built from a UUID value rather than a string.
        super(uuid);
    }

    /**
     * @return a newly generated random id
     */
    @Nonnull
    public static DriveShareId random() {
        // A fresh random UUID per call, so two calls give distinct share ids in practice.
        final UUID uuid = UUID.randomUUID();
        return new DriveShareId(uuid);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ItemType getType() {
        // Reported under the shared SHARE type, not a drive-specific one.
        return ItemType.SHARE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T accept(final ItemIdVisitor<T> v) {
        return v.visit(this);
    }
}
