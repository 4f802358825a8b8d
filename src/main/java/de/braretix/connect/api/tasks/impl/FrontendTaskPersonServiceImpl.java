/*
 * Turns person ids taken from tasks, or passed in directly, into TaskPersonModel views keyed by
 * PersonId. Both lookups fetch the DBPerson records in one batch from PersonService. Each record
 * is then mapped through toTaskPerson, which adds an image URL pattern and a profile link path.
 * Ids that PersonService does not return are absent from the result, so a caller looking up an
 * owner or assignee may get null.
 */
package de.braretix.connect.api.tasks.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import de.braretix.connect.api.tasks.FrontendTaskPersonService;
import de.braretix.connect.api.tasks.model.TaskPersonModel;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.service.UrlService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.tasks.business.model.TaskBO;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@ParametersAreNonnullByDefault
@Service
public class FrontendTaskPersonServiceImpl implements FrontendTaskPersonService {

	private final UrlService _urlService;
	private final PersonService _personService;
	private final InternalLinkService _internalLinkService;

	@Autowired
	public FrontendTaskPersonServiceImpl(UrlService urlService, PersonService personService, InternalLinkService internalLinkService) {
		_urlService = urlService;
		_personService = personService;
		_internalLinkService = internalLinkService;
	}

	@Nonnull
	private TaskPersonModel toTaskPerson(DBPerson dbPerson) {
		return new TaskPersonModel(dbPerson.getId().asProfileId(), dbPerson.getFullName(),
				_urlService.getUserImageUrlPattern(dbPerson.getImage()),
				_internalLinkService.getProfileUrl(dbPerson, InternalLinkService.LinkType.PATH), dbPerson.isActive(),
				dbPerson.isBlocked(), dbPerson.isDeleted());
	}


	@Override
	public ImmutableMap<PersonId, TaskPersonModel> getPersonsForTasks(Iterable<TaskBO> tasks) {
		// get owners and assignees ids
		Set<PersonId> assigneesAndOwners = new HashSet<>();
		// A set collapses duplicates, so each person is fetched once. For example, three tasks
		// owned by one person and assigned to another give two ids.
		for (TaskBO task : tasks) {
			assigneesAndOwners.add(task.getOwnerId());
			// An unassigned task has a null assignee, which is skipped; the owner id is added
			// without a check.
			PersonId assigneeId = task.getAssigneeId();
			if (assigneeId != null) {
				assigneesAndOwners.add(assigneeId);
			}
		}

		// get owners and assignees profiles
		ImmutableMap<PersonId, DBPerson> result = _personService.getPersonsByIds(assigneesAndOwners);
		// transformValues returns a lazy view over the fetched map. Copying it applies
		// toTaskPerson to every entry at once and yields an immutable map that no longer depends
		// on the view.
		return ImmutableMap.copyOf(Maps.transformValues(result, this::toTaskPerson));
	}

	@Override
	public ImmutableMap<PersonId, TaskPersonModel> getPersonsForTasks(Set<PersonId> personIds) {
		ImmutableMap<PersonId, DBPerson> result = _personService.getPersonsByIds(personIds);
		return ImmutableMap.copyOf(Maps.transformValues(result, this::toTaskPerson));
	}

}
