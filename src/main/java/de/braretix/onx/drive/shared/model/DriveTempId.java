package de.braretix.onx.drive.shared.model;

import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.StringItemId;

import java.util.UUID;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Id to identify DriveDocuments in the content of an OnX Drive document.
 * 
 */
@ParametersAreNonnullByDefault
public class DriveTempId extends StringItemId {

    /**
     * Constructs the DriveTempId.
     */
    public DriveTempId() {
        // nothing needed
    }

    /**
     * Constructs the DriveTempId.
     * 
     * @param tempId
     *            The temporary id.
     */
    public DriveTempId(String tempId) {
        super(tempId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ItemType getType() {
        return ItemType.DRIVE_TEMP_DOCUMENT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T accept(final ItemIdVisitor<T> v) {
        return v.visit(this);
    }

    /**
     * @return the {@link UUID} representation for this id.
     */
    public UUID getUUID() {
        // UUID.fromString throws IllegalArgumentException when the stored string is not in UUID
        // form, for example a temp id built from arbitrary text.
        return UUID.fromString(getId());
    }

    /**
     * @param uuid
     *            the UUID to create the id from
     * @return the DriveTempId created from the given UUID.
     */
    public static DriveTempId fromUUID(UUID uuid) {
        // Round-trips with getUUID: fromUUID(u).getUUID() equals u.
        return new DriveTempId(uuid.toString());
    }
}

/* :folding=java:tabSize=4:indentSize=4:indentWithTabs=false:noTabs=true: */
