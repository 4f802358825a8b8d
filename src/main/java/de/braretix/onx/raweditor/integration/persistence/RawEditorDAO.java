/*
 * Declares the persistence operations for raw editor versions: looking up current versions by
 * parent and component type or by editor id, storing a first or a later version, listing the
 * editors under a parent, deleting versions and reading editor types.
 */
package de.braretix.onx.raweditor.integration.persistence;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.raweditor.shared.model.RawEditorVersionId;
import de.braretix.onx.raweditor.shared.model.db.DBRawEditorVersion;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

public interface RawEditorDAO {
    /**
     * Each entry of the multimap is one parent and component type pair; the result has one cell
     * per pair that has a current version.
     */
    @Nonnull
    ImmutableTable<GlobalId, ComponentType, DBRawEditorVersion> getCurrentVersionsByParentIds(
        @Nonnull SetMultimap<? extends GlobalId, ? extends ComponentType> parentsAndComponentTypes);

    @Nonnull
    ImmutableMap<RawEditorId, DBRawEditorVersion> getCurrentVersionsByIds(
        @Nonnull Set<RawEditorId> ids);

    /**
     * Stores a later version of an existing editor, while insertFirstVersion creates the editor
     * and returns its new id.
     */
    RawEditorVersionId insertVersion(final DBRawEditorVersion rawEditorVersion);

    RawEditorId insertFirstVersion(final DBRawEditorVersion version);

    List<RawEditorId> getEditorIdsByParentId(GlobalId parentId);

    void deleteVersionsByEditorIds(@Nonnull Iterable<RawEditorId> ids);

    @Nonnull
    ImmutableSet<ComponentType> getEditorTypesByEditorIds(@Nonnull Iterable<RawEditorId> editorIds);

}
