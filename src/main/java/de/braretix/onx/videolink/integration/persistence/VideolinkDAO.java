package de.braretix.onx.videolink.integration.persistence;

import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.videolink.shared.model.DBVideolink;
import de.braretix.onx.videolink.shared.model.VideolinkId;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * "DAO = Data Access Objekt" für Videolinks. Finden, Speichern, Updaten und Löschen von Videolinks.
 *
 */
public interface VideolinkDAO
{
    /**
     * Finde {@link DBVideolink} mit den IDs.
     *
     * @param ids
     *            Liste an Ids
     * @return Liste der gefundenen Video-Links
     */
    @Nonnull
    Map<VideolinkId, DBVideolink> getByIds(@Nonnull final Set<VideolinkId> ids);

    /**
     * Ermittle alle Videolink-Ids von einem Parent-Id.
     *
     * @param commentParentIds
     *            Zu prüfende/r ParentID/s
     * @return Liste von VideolinkIds
     */
    @Nonnull
    ImmutableSetMultimap<GlobalId, VideolinkId> getIdsByParentIds(@Nonnull final Set<? extends GlobalId> commentParentIds);

    /**
     * Persist new Videolink-Entry
     *
     * @param videolink
     *            Das Object-Entity zum Speichern.
     * @return Die VideolinkId vom frisch eingetragenen Videolink-Object
     */
    VideolinkId insertVideolink(final DBVideolink videolink);

    /**
     * Updated die URL eines existierenden Videolinks
     *
     * @param id
     *            of the Videolink
     * @param newURL
     *            The URL
     */
    void updateUrl(VideolinkId id, String newURL);

    /**
     * Changes the title of an existing Videolink-Entry.
     *
     * @param id
     * @param newTitle
     */
    void updateTitle(@Nonnull final VideolinkId id, @Nonnull final String newTitle);

    /**
     * Delete a video entry.
     *
     * @param ids
     *            Ids of the videos to delete
     */
    void deleteByIds(@Nonnull final Set<VideolinkId> ids);
}
