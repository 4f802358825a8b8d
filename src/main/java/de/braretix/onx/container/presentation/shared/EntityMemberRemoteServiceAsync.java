/*
 * Non-blocking client counterpart of EntityMemberRemoteService, with one method per sync method in
 * the same order and with the same arguments. The value each sync method returns, or the
 * ServiceException it throws, arrives through the trailing callback instead.
 */
package de.braretix.onx.container.presentation.shared;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.container.shared.model.JoinChildEntityViewData;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Async counterpart of {@link EntityMemberRemoteService}.
 */
@ParametersAreNonnullByDefault
public interface EntityMemberRemoteServiceAsync {

    void getRandomMembers(EntityId entityId, AsyncCallback<ImmutableList<PersonTeaserModel>> callback);

    void getAllEntityMemberIds(EntityId entityId, AsyncCallback<ImmutableSet<PersonId>> callback);

    /**
     * Offset and limit select one page; the ListAndCount also carries a total count, so the client
     * can tell whether more pages follow.
     */
    void getInheritPersons(EntityId entityId, InheritsRole inheritsRole, boolean includeInheritWithTypeNone,
            int offset, int limit, AsyncCallback<ListAndCount<PersonTeaserModel>> callback);

    void getInheritParents(EntityId parentId, EntityType childType, InheritsRole inheritsRole,
            AsyncCallback<ImmutableList<EntityInfo>> callback);

    /**
     * Paged by offset and limit like getInheritPersons; the result also holds the caller's
     * membership in each child entity.
     */
    void getJoinChildEntityViewData(EntityId entityId, EntityType entityType, int offset, int limit,
            AsyncCallback<JoinChildEntityViewData> callback);

    /**
     * Joins as the calling user; the callback gets no value, only success or the failure.
     */
    void joinEntity(EntityId entityId, AsyncCallback<Void> callback);
}
