/*
 * Numeric global id typed as a document version; it reports its item type and sends visitors to
 * their overload for this class.
 */
package de.braretix.onx.document.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;

/**
 * An {@link ItemId} for a {@link DBDocumentVersion}s ID.
 */
public final class DocumentVersionId extends GlobalId {

    public static final Function<Long, DocumentVersionId> FROM_LONG = new Function<Long, DocumentVersionId>() {

        @Override
        public DocumentVersionId apply(Long id) {
            // Null stays null and any other Long is unboxed, so 42L becomes a DocumentVersionId
            // holding 42.
            return id == null ? null : new DocumentVersionId(id.longValue());
        }
    };

    private static final long serialVersionUID = -3200714477018377077L;

    /**
     * For serialization.
     */
    @Deprecated
    public DocumentVersionId() {
        super();
    }

    public DocumentVersionId(long id) {
        super(id);
    }

    @Override
    public ItemType getType() {
        return ItemType.DOCUMENT_VERSION;
    }

    @Override
    public <T> T accept(ItemIdVisitor<T> v) {
        // Double dispatch: the call picks the ItemIdVisitor overload for DocumentVersionId at
        // compile time.
        return v.visit(this);
    }

}
