package de.braretix.onx.raweditor.shared.server.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.raweditor.shared.model.db.DBRawEditorVersion;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Item view of the current version of a raw editor. The id is the editor's id (not the version's),
 * the parent is the entity or profile the editor belongs to, and the module type is the editor's
 * component type (one of the raw editor slots).
 */
public class RawEditorItem implements Item<RawEditorId> {

    /**
     * Goes through of, so a null version maps to null.
     */
    public static final Function<DBRawEditorVersion, RawEditorItem> FROM_DB_RAW_EDITOR_VERSION =
            new Function<DBRawEditorVersion, RawEditorItem>() {
                @Override
                public RawEditorItem apply(final DBRawEditorVersion input) {
                    return RawEditorItem.of(input);
                }
            };

    private final DBRawEditorVersion _version;

    public RawEditorItem(@Nonnull final DBRawEditorVersion version) {
        _version = version;
    }

    @CheckForNull
    public static RawEditorItem of(@Nullable final DBRawEditorVersion version) {
        return version != null ? new RawEditorItem(version) : null;
    }

    @Nonnull
    public DBRawEditorVersion getVersion() {
        return _version;
    }

    @Override
    public RawEditorId getId() {
        return _version.getRawEditorId();
    }

    @Override
    public GlobalId getParentId() {
        return _version.getParentId();
    }

    @Override
    public ComponentType getModuleType() {
        return _version.getEditorType();
    }

    @Override
    public <T> T accept(final ItemVisitor<T> v) {
        return v.visit(this);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("version", _version).toString();
    }
}
