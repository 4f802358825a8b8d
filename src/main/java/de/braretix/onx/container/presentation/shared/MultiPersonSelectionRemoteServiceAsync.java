/*
 * Asynchronous counterpart of MultiPersonSelectionRemoteService for GWT client code: each method
 * takes the same arguments as its synchronous twin plus an AsyncCallback that receives the result,
 * and a ServiceException reaches the callback's failure path instead of being thrown.
 */
package de.braretix.onx.container.presentation.shared;

import com.google.common.collect.ImmutableSet;
import com.google.gwt.user.client.rpc.AsyncCallback;

import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.container.presentation.shared.model.PersonSelectionChangeResult;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.PersonDetails;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface MultiPersonSelectionRemoteServiceAsync {
    public void getSelectedPersonList(@Nonnull ImmutableSet<Person> mayRead,
            final int start,
            final int count,
            @Nonnull AsyncCallback<ListAndCount<PersonDetails>> callback);
    
    /**
     * The check action type is the enum nested in the synchronous interface, so both interfaces
     * share one set of values.
     */
    public void addMembersOfEntityToSelectedPersonList(@Nonnull ImmutableSet<Person> mayRead,
            final @Nullable EntityId versionId1,
            final int start,
            final int count,
            final MultiPersonSelectionRemoteService.AddSelectedPersonListCheckAction addToSelectedPersonListAction,
            @Nonnull AsyncCallback<PersonSelectionChangeResult> callback);
}
