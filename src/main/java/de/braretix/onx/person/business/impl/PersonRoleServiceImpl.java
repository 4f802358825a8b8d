/*
 * Resolves person roles from the configuration file and from static roles, hides configured hidden
 * roles from callers whose authorization context lacks SEE_HIDDEN_ROLES, and saves role changes.
 * The authorization-checked savePersonRoles splits a person's current roles into visible and
 * hidden ones. It checks a modify-roles permission for every visible role added or removed, adds
 * back the hidden roles, and then delegates to the four-argument overload. That overload writes
 * through PersonReadWriteDataService and emits a visibility event and a role-change event only
 * when the role set actually differs.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Streams;

import de.braretix.onx.authorization.business.AuthorityUtil;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.authorization.business.StaticRoles;
import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.ImmediatelyFiringServerEventCollector;
import de.braretix.onx.common.business.events.util.ServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.Role;
import de.braretix.onx.common.shared.model.action.DynamicAction;
import de.braretix.onx.common.shared.model.action.DynamicActionCreator;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.events.PersonRolesChangedEvent;
import de.braretix.onx.events.ProfileVisibilitiesChangedEvent;
import de.braretix.onx.person.business.PersonReadWriteDataService;
import de.braretix.onx.person.business.PersonRoleService;
import de.braretix.toolbox.stream.EntryCollectors;
import de.braretix.toolbox.stream.EntryStream;

import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PersonRoleServiceImpl implements PersonRoleService {

  private final ConfigFileService _configFileService;
  private final JCEventBus _eventBus;
  private final PersonReadWriteDataService _personReadWriteDataService;

  @Autowired
  @ParametersAreNonnullByDefault
  public PersonRoleServiceImpl(ConfigFileService configFileService, JCEventBus eventBus,
      PersonReadWriteDataService personReadWriteDataService) {
    _configFileService = configFileService;
    _eventBus = eventBus;
    _personReadWriteDataService = personReadWriteDataService;
  }

  @Override
  public ImmutableMap<String, Role> getAllPersonAndStaticRoles() {
    // Static roles are added first, then configured roles indexed by name. Maps.uniqueIndex throws
    // on duplicate configured names, and build throws if a configured role has the same name as a
    // static role.
    return ImmutableMap.<String, Role>builder()
        .putAll(StaticRoles.NAME_MAP)
        .putAll(Maps.uniqueIndex(_configFileService.getConfigFile().getAllPersonRoles(), Role.TO_NAME))
        .build();
  }

  @Override
  public ImmutableList<String> getVisibleRoleNames() {
    return AuthorityUtil.names(getAllNonHiddenPersonRoles()).asList();
  }

  @Override
  public Set<PersonRole> getAllNonHiddenPersonRoles() {
    ConfFile configFile = _configFileService.getConfigFile();
    // Sets.difference returns a live view over the configuration file's two sets, not a copy.
    return Sets.difference(configFile.getAllPersonRoles(), configFile.getHiddenPersonRoles());
  }

  @Override
  public ImmutableSetMultimap<Boolean, PersonRole> filterVisibleRoles(Iterable<PersonRole> roles,
      AuthorizationCheckContext authCtx) {
    Predicate<PersonRole> p;
    if (authCtx.may(StaticAction.SEE_HIDDEN_ROLES)) {
      // With the permission, every role is classified as visible, so the FALSE key of the result
      // stays empty.
      p = (r) -> true;
    } else {
      ImmutableSet<PersonRole> hiddenRoles = _configFileService.getConfigFile().getHiddenPersonRoles();
      Predicate<PersonRole> in = hiddenRoles::contains;
      p = in.negate();
    }

    @SuppressWarnings("unchecked")
    ImmutableSetMultimap<Boolean, PersonRole> result = Streams.stream(roles)
        .collect(ImmutableSetMultimap.toImmutableSetMultimap(p::test, Function.identity()));

    return result;
  }

  @Override
  public ImmutableSetMultimap<PersonId, PersonRole> getPersonRoles(Set<PersonId> personIds) {
    return _personReadWriteDataService.getPersonRoles(personIds);
  }

  @Override
  public ImmutableSetMultimap<PersonId, PersonRole> getVisibleRolesFor(Set<PersonId> personIds,
      AuthorizationCheckContext authorizationContext) {
    ImmutableSetMultimap<PersonId, PersonRole> unfilteredResult = getPersonRoles(personIds);

    // The permission is resolved per profile, so one viewer may see hidden roles for some of the
    // persons but not for others.
    ImmutableSet<ProfileId> seeHiddenRoles = authorizationContext.filterAllowedIds(
        Iterables.transform(unfilteredResult.keySet(), PersonId.AS_PROFILE_ID),
        StaticAction.SEE_HIDDEN_ROLES);

    // filter out all the hidden roles of the user who is not allowed to see them
    ImmutableSet<PersonRole> hiddenRoles = _configFileService.getConfigFile().getHiddenPersonRoles();
    // A role is kept if the viewer may see hidden roles on that profile or if the role is not
    // hidden. A person whose roles are all filtered out disappears from the result.
    return EntryStream.from(unfilteredResult)
        .filter((personId, role) -> seeHiddenRoles.contains(personId.asProfileId()) || !hiddenRoles.contains(role))
        .collect(EntryCollectors.toImmutableSetMultimap());
  }

  @Override
  public void addPersonRoles(PersonId personToChange, Set<PersonRole> newRoles, AuthorizationCheckContext authCtx) {
    // Only currently visible roles are merged with the new ones. The hidden roles are added back
    // inside savePersonRoles.
    ImmutableSet<PersonRole> oldRoles = filterVisibleRoles(getPersonRoles(personToChange), authCtx).get(Boolean.TRUE);
    savePersonRoles(personToChange, Sets.union(newRoles, oldRoles), authCtx);
  }

  @Override
  public void savePersonRoles(PersonId personIdToChange, Set<PersonRole> newRoles, AuthorizationCheckContext authCtx) {
    ImmutableSetMultimap<Boolean, PersonRole> oldRoles;
    oldRoles = filterVisibleRoles(getPersonRoles(personIdToChange), authCtx);
    // The changed roles are the visible roles being added plus those being removed. Example:
    // visible old {A, B} and new {B, C} give {A, C}, and each name becomes one modify-roles
    // action.
    Sets.SetView<PersonRole> changedRoles = Sets.symmetricDifference(oldRoles.get(Boolean.TRUE), newRoles);
    ImmutableSet<DynamicAction> modifyActions = FluentIterable.from(changedRoles)
        .transform(PersonRole::getName)
        .transform(DynamicActionCreator.PROFILE_MODIFY_ROLES.createFunction())
        .toSet();
    // The permission check runs before any write.
    authCtx.check(ProfileId.valueOf(personIdToChange), modifyActions);
    // Adds back the hidden roles the caller could not see, so a save by a restricted caller does
    // not drop them.
    Set<PersonRole> allNewRoles = Sets.union(newRoles, oldRoles.get(Boolean.FALSE));
    // The combined set replaces the stored roles (override true), and events are fired at once
    // through the immediately-firing collector.
    savePersonRoles(personIdToChange, allNewRoles, true, new ImmediatelyFiringServerEventCollector(_eventBus));
  }

  @Override
  public void savePersonRoles(PersonId personToChangeRolesFor, Set<PersonRole> roleNames, boolean override,
      ServerEventCollector serverEventCollector) {
    ImmutableSet<PersonRole> currentRoles = ImmutableSet.copyOf(getPersonRoles(personToChangeRolesFor));
    FluentIterable<PersonRole> newRolesBuilder = FluentIterable.from(roleNames);
    // With override, the new set is just the given roles. Without it, the given roles are merged
    // with the current ones. Example: current {A}, given {B}, override false gives {A, B}.
    ImmutableSet<PersonRole> newRoles = override
        ? newRolesBuilder.toSet()
        : newRolesBuilder.append(currentRoles).toSet();

    // When the resulting set equals the current one, nothing is written and no events are added.
    if (!currentRoles.equals(newRoles)) {

      _personReadWriteDataService.savePersonRoles(personToChangeRolesFor, roleNames, override);

      serverEventCollector.add(new ProfileVisibilitiesChangedEvent(personToChangeRolesFor.asProfileId()));
      // The event carries both the before and after role sets.
      serverEventCollector.add(new PersonRolesChangedEvent(personToChangeRolesFor, currentRoles, newRoles));
    }
  }

}
