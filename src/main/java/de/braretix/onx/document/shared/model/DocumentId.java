package de.braretix.onx.document.shared.model;

import com.google.common.base.Function;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * An {@link ItemId} for a {@link Document}s ID.
 */
public final class DocumentId extends GlobalId {

    /**
     * May yield null even for non-null input, because parse returns null when the string does not
     * parse.
     */
    public static final Function<String, DocumentId> PARSE = new NullPermeableFunction<String, DocumentId>() {

        @Override
        protected DocumentId applySafe(String input) {
            return DocumentId.parse(input);
        }
    };

    private static final long serialVersionUID = -237967611417380764L;

    /**
     * For serialization.
     */
    @Deprecated
    public DocumentId() {
        super();
    }

    public DocumentId(long id) {
        super(id);
    }

    /**
     * Converts the string to a document id.
     *
     * @param pId
     *            the string to parse.
     * @return the document id, or null if the string could not be parsed.
     */
    @CheckForNull
    public static DocumentId parse(@Nullable String pId) {
        // Null from parseId means the input did not parse; that null is passed through instead of
        // throwing.
        final Long id = GlobalId.parseId(pId);
        return id == null ? null : new DocumentId(id);
    }

    @Override
    public ItemType getType() {
        return ItemType.DOCUMENT;
    }

    @Override
    public <T> T accept(ItemIdVisitor<T> v) {
        return v.visit(this);
    }

}
