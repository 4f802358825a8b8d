/*
 * Identifies a raw editor as a global item of type RAW_EDITOR that also counts as user-generated
 * HTML content, and routes both visitor kinds to their overload for this class.
 */
package de.braretix.onx.raweditor.shared.model;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemIdVisitor;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.UserGeneratedHtmlContentId;

public final class RawEditorId extends GlobalId implements UserGeneratedHtmlContentId {

    private static final long serialVersionUID = 107544551072622930L;

    /**
     * The no-argument constructor is deprecated; the long constructor is the one to use.
     */
    @Deprecated
    public RawEditorId() {
    }

    /**
     * @param id
     *            the id
     */
    public RawEditorId(final long id) {
        super(id);
    }

    @Override
    public ItemType getType() {
        return ItemType.RAW_EDITOR;
    }

    @Override
    public <T> T accept(final ItemIdVisitor<T> v) {
        // Double dispatch: the visitor's overload for RawEditorId is chosen at compile time here.
        return v.visit(this);
    }

    @Override
    public <T> T accept(final UserGeneratedHtmlContentIdVisitor<T> v) {
        return v.visit(this);
    }
}
