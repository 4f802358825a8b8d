package de.braretix.onx.container.presentation.server;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.shared.model.ListAndCount;
import de.braretix.onx.common.shared.model.Person;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityMemberReadDataService;
import de.braretix.onx.container.presentation.shared.MultiPersonSelectionRemoteService;
import de.braretix.onx.container.presentation.shared.model.PersonSelectionChangeResult;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.PersonDetails;
import de.braretix.onx.person.shared.model.PersonBadgeModel;
import de.braretix.onx.profile.business.ProfileTeaserService;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Server side of {@link MultiPersonSelectionRemoteService}. The selection lives on the client,
 * which sends it with every call; the server pages it and resolves the persons the caller may see.
 */
@Service
public class MultiPersonSelectionRemoteServiceImpl implements MultiPersonSelectionRemoteService {

	@Autowired
	private SessionAuthorizationContextProvider _authorizationContextProvider;

	@Autowired
	private ProfileTeaserService _profileTeaserService;

	@Autowired
	private EntityMemberReadDataService _entityMemberReadDataService;

	@Override
	public @Nonnull ListAndCount<PersonDetails> getSelectedPersonList(@Nonnull final ImmutableSet<Person> mayRead,
			final int start, final int count) throws ServiceException {
		return page(mayRead, start, count, _authorizationContextProvider.getAuthorizationContextForCurrentUser());
	}

	/**
	 * The caller needs the given action on the entity; its members are appended to the selection in
	 * the order the entity lists them. Without an entity the selection stays as it is.
	 */
	@Override
	public @Nonnull PersonSelectionChangeResult addMembersOfEntityToSelectedPersonList(
			@Nonnull final ImmutableSet<Person> mayRead, @Nullable final EntityId versionId1, final int start,
			final int count, final AddSelectedPersonListCheckAction addToSelectedPersonListAction)
			throws ServiceException {
		final AuthorizationContext auth = _authorizationContextProvider.getAuthorizationContextForCurrentUser();
		final Set<Person> selection = new LinkedHashSet<>(mayRead);
		int added = 0;
		if (versionId1 != null) {
			auth.check(versionId1, addToSelectedPersonListAction.getAction());
			for (final EntityMemberWithPerson member : _entityMemberReadDataService.getEntityMemberByEntityId(versionId1)) {
				if (selection.add(new Person(member.getPersonId()))) {
					added++;
				}
			}
		}
		final ImmutableSet<Person> newSelection = ImmutableSet.copyOf(selection);
		return new PersonSelectionChangeResult(newSelection, added, page(newSelection, start, count, auth));
	}

	/**
	 * Persons whose badge the caller may not see are left out of the page; the count stays the size
	 * of the whole selection.
	 */
	@Nonnull
	private ListAndCount<PersonDetails> page(final ImmutableSet<Person> selection, final int start, final int count,
			final AuthorizationContext auth) {
		final ImmutableList<Person> all = selection.asList();
		final int from = Math.max(0, Math.min(start, all.size()));
		final int to = count < 0 ? all.size() : Math.min(all.size(), from + count);
		final List<Person> pagePersons = all.subList(from, to);
		final Set<PersonId> ids = new LinkedHashSet<>();
		for (final Person person : pagePersons) {
			ids.add(person.getId());
		}
		final ImmutableMap<PersonId, PersonBadgeModel> badges = _profileTeaserService.getPersonBadgesByIds(ids, auth);
		final List<PersonDetails> details = new ArrayList<>(pagePersons.size());
		for (final Person person : pagePersons) {
			final PersonBadgeModel badge = badges.get(person.getId());
			if (badge != null) {
				details.add(new PersonDetails(badge, person));
			}
		}
		return new ListAndCount<PersonDetails>(all.size(), details);
	}
}
