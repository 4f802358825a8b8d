package de.braretix.onx.raweditor.business;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.SetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.raweditor.shared.model.RawEditorId;
import de.braretix.onx.raweditor.shared.model.RawEditorVersion;
import de.braretix.onx.raweditor.shared.model.RawEditorVersionId;
import de.braretix.onx.raweditor.shared.model.db.DBRawEditorVersion;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Provides versioned database access for RawEditors.
 */
@ParametersAreNonnullByDefault
public interface RawEditorService {

    /**
     * Returns the current version of a db RawEditor by its parent id.
     *
     * @param parentId
     *            The parentId.
     * @param componentType
     *            The {@link ComponentType} of the RawEditor component that
     *            should be retrieved.
     * @return The current DBRawEditorVersion for the component, or null if the
     *         parent entity has no such component.
     */
    @CheckForNull
    DBRawEditorVersion getCurrentDBVersionByParentId(final GlobalId parentId,
        final ComponentType componentType);

    /**
     * Returns the current db RawEditor versions for the given parent ids and
     * component types.
     *
     * @return The table with the parent id and {@link ComponentType} as keys
     *         and the current DBRawEditorVersion as value. Never null.
     */
    @Nonnull
    ImmutableTable<GlobalId, ComponentType, DBRawEditorVersion> getCurrentDBVersionsByParents(
        SetMultimap<? extends GlobalId, ? extends ComponentType> parents);

    /**
     * Returns the current version of a RawEditor by the parent id.
     *
     * @return The RawEditor for the component, or null if the parent entity has
     *         no such component.
     */
    @CheckForNull
    RawEditorVersion getCurrentVersionByParentId(final GlobalId parentId,
        final ComponentType componentType, AuthorizationCheckContext authorizationContext);

    /**
     * Returns the current versions of a set of RawEditors identified by their
     * RawEditor id.
     *
     * @return The RawEditors for the ids. Never null.
     */
    @Nonnull
    ImmutableMap<RawEditorId, DBRawEditorVersion> getCurrentVersionsByIds(final Set<RawEditorId> ids);

    /**
     * Inserts a version of a RawEditor.
     *
     * @return The id of the inserted RawEditor version.
     */
    @Nonnull
    RawEditorVersionId insertVersion(final DBRawEditorVersion dbRawEditorVersion);

    /**
     * Inserts the first version of a new RawEditor.
     *
     * @return The RawEditorId that identifies the RawEditor for which the
     *         version was inserted.
     */
    @Nonnull
    RawEditorId insertFirstVersion(final DBRawEditorVersion dbRawEditorVersion,
        final ServerEventCollector eventCollector);

    /**
     * Returns all ids of RawEditors for the given parent.
     */
    @Nonnull
    ImmutableSet<RawEditorId> getRawEditorIdsByParentId(final GlobalId parentId);

    /**
     * Deletes dependent rawEditors of the given parent without deleting the
     * parent itself.
     */
    void deleteDependentRawEditors(final Iterable<RawEditorId> rawEditorIds,
        final GlobalId parentId, final DeletionContext deletionContext);
}
