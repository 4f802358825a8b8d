package de.braretix.connect.api.tasks;

import com.google.common.collect.ImmutableMap;

import de.braretix.connect.api.tasks.model.TaskPersonModel;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.tasks.business.model.TaskBO;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Loads the persons shown with tasks. Ids of persons that do not exist are left out of the map.
 */
@ParametersAreNonnullByDefault
public interface FrontendTaskPersonService {

	/**
	 * The owners and assignees of the tasks.
	 */
	@Nonnull
	ImmutableMap<PersonId, TaskPersonModel> getPersonsForTasks(Iterable<TaskBO> tasks);

	@Nonnull
	ImmutableMap<PersonId, TaskPersonModel> getPersonsForTasks(Set<PersonId> personIds);

}
