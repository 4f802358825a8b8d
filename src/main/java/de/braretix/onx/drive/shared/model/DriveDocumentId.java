package de.braretix.onx.drive.shared.model;

import de.braretix.onx.common.shared.model.JCMediaContentId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.SearchableId;
import de.braretix.onx.container.shared.model.StringItemId;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A {@link ItemId} that is shared between client and server to identify a
 * document in OnX Drive.
 * 
 */
@ParametersAreNonnullByDefault
public class DriveDocumentId extends StringItemId implements JCMediaContentId, SearchableId.SearchableItemId {

    private static final long serialVersionUID = 1L;

    /**
     * CONSTRUCTS the id with undefined content.
     * 
     * @deprecated do not use this.
     * 
     */
    @Deprecated
    public DriveDocumentId() {
        // nothing to init.
    }

    public DriveDocumentId(final String id) {
        super(id);
    }

    /**
     * @return a newly generated random id
     */
    @Nonnull
    public static DriveDocumentId random() {
        // The id is the standard 36-character string form of a random UUID.
        final String id = UUID.randomUUID().toString();
        return new DriveDocumentId(id);
    }

    /**
     * @param documentId the plain document id, or its typed form ("DRIVE_DOCUMENT,id")
     * @return the id, or null when no (or an empty) id is given
     */
    @Nullable
    public static DriveDocumentId fromString(@Nullable final String documentId) {
        if (documentId == null || documentId.trim().isEmpty()) {
            return null;
        }
        final String prefix = ItemType.DRIVE_DOCUMENT.name() + ",";
        final String id = documentId.startsWith(prefix) ? documentId.substring(prefix.length()) : documentId;
        return new DriveDocumentId(id.trim());
    }

    /**
     * @return the plain document id, as {@link #fromString(String)} reads it
     */
    @Nonnull
    public String toDocumentId() {
        return getId();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ItemType getType() {
        // The item type that container code sees for document ids.
        return ItemType.DRIVE_DOCUMENT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public <T> T accept(final ItemIdVisitor<T> v) {
        return v.visit(this);
    }

    /**
     * Each visitor interface has its own overload; all of them call visit(this) so the visitor
     * gets the DriveDocumentId case.
     */
    @Override
    public <T> T accept(JCMediaContentId.Visitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    public <T> T accept(SearchableId.Visitor<T> visitor) {
        return visitor.visit(this);
    }
}
