package de.braretix.onx.videolink.business;

import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithLocale;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.common.business.InvalidIDException;
import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.deletion.DeletionContext;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.container.business.EntityModuleHandler;
import de.braretix.onx.container.business.ProfileModuleHandler;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.videolink.shared.model.DBVideolink;
import de.braretix.onx.videolink.shared.model.GwtOembedVideoData;
import de.braretix.onx.videolink.shared.model.Videolink;
import de.braretix.onx.videolink.shared.model.VideolinkId;

import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

import org.json.JSONException;

/**
 * Videolink operations, plus the entity and profile module handler contracts. Implementations must
 * satisfy both inherited interfaces as well as the methods below.
 */
public interface VideolinkService extends EntityModuleHandler, ProfileModuleHandler{

    /**
     * Get DBVideolinks by Id.
     *
     * @param videolinkIds
     *        (non null) the videolinks ids
     * @return videolinks mapped by id
     */
    @Nonnull
    Map<VideolinkId, DBVideolink> getDBVideolinksByIds(@Nonnull Set<VideolinkId> videolinkIds);

    /**
     * Get Videolinks by Id.
     *
     * @param videolinkIds
     *        (non null) the videolinks ids
     * @param authCtx
     *        (non null) authorization context
     * @return videolinks mapped by id
     */
    @Nonnull
    Map<VideolinkId, Videolink> getVideolinksByIds(@Nonnull Set<VideolinkId> videolinkIds,
            @Nonnull AuthorizationCheckContextWithLocale authCtx);

    /**
     * Get a DB Videolink by Id.
     *
     * @param id
     *        (non null) the videolink id
     * @return the videolink or null
     */
    @CheckForNull
    DBVideolink getDBVideolinkById(@Nonnull VideolinkId id);

    /**
     * @param id the video link id
     * @param authCtx the authentication context
     * @return the videolink or null
     */
    @CheckForNull
    Videolink getVideolink(@Nonnull VideolinkId id, @Nonnull AuthorizationCheckContextWithLocale authCtx);

    /**
     * Gets Videolinks by their parent id.
     *
     * @param authCtx (non null) the authorization context
     *
     * @param parentId (non null) the id of the parent container
     *
     * @param offset to start from, used for paging
     * @param limit to fetch at most per call , used for paging
     *
     * @return the videolinks of the page and their total count
     */
    ListAndCount<Videolink> getVideolinksByParentId(final GlobalId parentId, final int offset,
            final int limit, @Nonnull final AuthorizationCheckContextWithLocale authCtx);

    /**
     * Gets Videolink ids by their parent ids
     *
     * @param parentIds (non null) the ids of the parent containers
     *
     * @return videolink ids mapped by their parent id
     */
    @Nonnull
    public ImmutableSetMultimap<GlobalId, VideolinkId> getVideolinkIdsByParentIds(@Nonnull Set<? extends GlobalId> parentIds);

    /**
     * @param containerId the container id
     * @return the number of videolinks inside the parent container
     */
    public int getVideoLinkCount(GlobalId containerId);

    /**
     * insert a Videolink into the database.
     *
     * @param videolink the videolink to insert
     * @param generateFeedMessage passed on with the VideolinkCreatedEvent: should a feed message be generated ?
     * @param checkOEmbed should the oEmbed data be loaded first, to fill in a missing title ?
     * @throws InvalidIDException
     */
    @Nonnull
    VideolinkId insertVideolink(DBVideolink videolink, boolean generateFeedMessage, boolean checkOEmbed)
            throws InvalidIDException;


    /**
     * Update a title for a link.
     *
     * @param videolinkId
     *        the link to be updated
     * @param title
     *        the new title for the link
     */
    public void updateTitle(VideolinkId videolinkId, String title);

    /**
     * Deletes a single videolink for the user in authCtx. Unlike the dependent deletion methods,
     * it returns no transaction callback, so the caller has nothing to run after commit.
     */
    public void deleteVideolink(@Nonnull VideolinkId id, @Nonnull AuthorizationCheckContextWithUserId authCtx);

    /**
     * Deletes videolinks with the given ids from the DB and this service . Return a callback that deletes related files if the transaction succeeds.
     *
     * @param videolinkIds
     *        the videolinks to delete
     * @param parentIds
     *        parents of the videolinks; their cached videolink lists are dropped after commit
     * @return callback to execute when the transaction succeeds
     */
    @Nonnull
    public DeleteTransactionCallback deleteDependentVideolinks(@Nonnull Set<VideolinkId> videolinkIds,
            @Nonnull Set<ItemId> parentIds);

    /**
     * Deletes videolinks for the given container ids from the DB and this service . Also deletes links to the videos from some items.
     *
     * @param containerIds
     *        ids of the containers that are deleted
     * @param videolinkIds
     *        the videolinks inside the deleted containers
     * @param deletionContext
     *        the context of the running deletion
     */
    public void deleteDependentVideolinks(@Nonnull Set<VideolinkId> videolinkIds, @Nonnull Set<GlobalId> containerIds,
            @Nonnull DeletionContext deletionContext);

    /**
     * The result may be null, and callers must check it before use. The context carries the locale
     * used for the returned Videolink.
     */
    @CheckForNull
    public Videolink getNewestVideolink(@Nonnull GlobalId parentId, @Nonnull AuthorizationCheckContextWithLocale authCtx);

    /**
     * Replaces the url of an existing videolink. Unlike updateTitle, it needs a context with
     * locale.
     */
    public void updateUrl(VideolinkId videolinkId, String url, @Nonnull AuthorizationCheckContextWithLocale authCtx);

    /**
     * Setter for the storage server helper, exposed so tests can replace it.
     */
    @VisibleForTesting
    void setStorageServerHelper(@Nonnull StorageServerHelper storageServerHelper);

    /**
     * Callers must handle both a null result and a JSONException.
     */
    @CheckForNull
    GwtOembedVideoData getBaseData(String uri) throws JSONException;
}
