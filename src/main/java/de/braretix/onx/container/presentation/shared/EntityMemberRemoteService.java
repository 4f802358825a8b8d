package de.braretix.onx.container.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.JoinChildEntityViewData;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Reads the members of an entity for the client.
 */
@ParametersAreNonnullByDefault
@RemoteServiceRelativePath(EntityMemberRemoteService.URL)
public interface EntityMemberRemoteService extends RemoteService {
    public static final String URL = "/entityMember";

    /**
     * @return some members of the entity, picked at random, the caller may see
     */
    @Nonnull
    ImmutableList<PersonTeaserModel> getRandomMembers(EntityId entityId) throws ServiceException;

    /**
     * @return the ids of all members of the entity
     */
    @Nonnull
    ImmutableSet<PersonId> getAllEntityMemberIds(EntityId entityId) throws ServiceException;

    /**
     * @param includeInheritWithTypeNone whether members whose inheritance type is none are included
     * @return one page of the persons who get the role in the entity through inheritance from its
     *         parents
     */
    @Nonnull
    ListAndCount<PersonTeaserModel> getInheritPersons(EntityId entityId, InheritsRole inheritsRole,
            boolean includeInheritWithTypeNone, int offset, int limit) throws ServiceException;

    /**
     * @return the entities whose members with the role an entity of the child type created below
     *         the parent would inherit: the parent and the ones it inherits from itself
     */
    @Nonnull
    ImmutableList<EntityInfo> getInheritParents(EntityId parentId, EntityType childType, InheritsRole inheritsRole)
            throws ServiceException;

    /**
     * @return one page of the child entities of the entity the caller may join, with the caller's
     *         membership in each of them
     */
    @Nonnull
    JoinChildEntityViewData getJoinChildEntityViewData(EntityId entityId, EntityType entityType, int offset,
            int limit) throws ServiceException;

    /**
     * Makes the caller a member of the entity.
     */
    void joinEntity(EntityId entityId) throws ServiceException;
}
