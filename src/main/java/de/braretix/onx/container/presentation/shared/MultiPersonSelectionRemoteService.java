/*
 * Declares the GWT RPC contract for reading a paged window of the selected person list and for
 * adding an entity's members to that list, bound to the relative path held in URL. Both methods
 * take the set of persons the caller may read plus start and count, and may fail with
 * ServiceException. The add call also takes a nullable entity id and an
 * AddSelectedPersonListCheckAction whose wrapped Action travels with the request.
 */
package de.braretix.onx.container.presentation.shared;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.container.presentation.shared.model.PersonSelectionChangeResult;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.PersonDetails;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@RemoteServiceRelativePath(MultiPersonSelectionRemoteService.URL)
public interface MultiPersonSelectionRemoteService extends RemoteService {
    /**
     * The annotation on the interface reads this constant, so the endpoint path the generated GWT
     * proxy calls is defined in one place.
     */
    public static final String URL = "/multipersonselection";
    
    /**
     * Returns the persons belonging to the selected person list.
     * 
     * @throws ServiceException
     */
    public @Nonnull ListAndCount<PersonDetails> getSelectedPersonList(@Nonnull ImmutableSet<Person> mayRead,
            final int start,
            final int count)
            throws ServiceException;

    /**
     * Adds the persons of the selected entity to the selected person list.
     * 
     * @throws ServiceException
     */
    public @Nonnull PersonSelectionChangeResult addMembersOfEntityToSelectedPersonList(@Nonnull ImmutableSet<Person> mayRead,
            final @Nullable EntityId versionId1,
            final int start,
            final int count,
            final AddSelectedPersonListCheckAction addToSelectedPersonListAction)
            throws ServiceException;

    /**
     * Each constant wraps the StaticEntityAction of the same name, so getAction returns the action
     * for the chosen list kind, invitee or recommend.
     */
    public static enum AddSelectedPersonListCheckAction {
        // use same Actions as for actual adding person lists
        ENTITY_MEMBER_ADD_TO_INVITEE_LIST(StaticEntityAction.ENTITY_MEMBER_ADD_TO_INVITEE_LIST),
        ENTITY_MEMBER_ADD_TO_RECOMMEND_LIST(StaticEntityAction.ENTITY_MEMBER_ADD_TO_RECOMMEND_LIST);
        
        private final Action _action;
        
        private AddSelectedPersonListCheckAction(final @Nonnull Action action) {
            _action = action;
        }
        
        public @Nonnull Action getAction() {
            return _action;
        }
    }

}
