/*
 * Serves SCIM group requests for one tenant: paged search, read by id, create, full replace, patch
 * and delete. Reads come from the group mapper, which supplies groups, counts and member uids.
 * Writes first check that the group exists in the tenant and resolve SCIM member uids to person
 * ids through the person DAO. They then write group and membership rows through the user group DAO
 * and send the group to the people API service. Checked SCIM errors raised inside stream lambdas
 * travel wrapped in LoopBreakingException and are unwrapped again in
 * getMemberChangesFromPatchRequest.
 */
package de.braretix.onx.scim.business;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.unboundid.scim2.common.GenericScimResource;
import com.unboundid.scim2.common.Path;
import com.unboundid.scim2.common.exceptions.BadRequestException;
import com.unboundid.scim2.common.exceptions.NotImplementedException;
import com.unboundid.scim2.common.exceptions.ResourceConflictException;
import com.unboundid.scim2.common.exceptions.ResourceNotFoundException;
import com.unboundid.scim2.common.exceptions.ScimException;
import com.unboundid.scim2.common.filters.Filter;
import com.unboundid.scim2.common.messages.PatchOpType;
import com.unboundid.scim2.common.messages.PatchOperation;
import com.unboundid.scim2.common.messages.PatchRequest;
import com.unboundid.scim2.common.messages.SearchRequest;
import com.unboundid.scim2.common.types.GroupResource;
import com.unboundid.scim2.common.types.Member;
import com.unboundid.scim2.common.utils.JsonUtils;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.PersonUid;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.integration.persistence.PersonDAO;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.scim.integration.people.PeopleApiService;
import de.braretix.onx.scim.integration.people.PeopleGroup;
import de.braretix.onx.scim.model.ChangedMembers;
import de.braretix.onx.scim.model.ScimPage;
import de.braretix.onx.scim.model.ScimUserGroupMember;
import de.braretix.onx.scim.persistence.ScimGroupFilterOperator;
import de.braretix.onx.scim.persistence.ScimGroupMapper;
import de.braretix.onx.scim.persistence.model.DbScimGroupMember;
import de.braretix.onx.scim.util.FilterUtils;
import de.braretix.onx.scim.util.LoopBreakingException;
import de.braretix.onx.scim.util.PaginationUtils;
import de.braretix.onx.scim.util.ScimPageRequest;
import de.braretix.onx.usergroup.integration.persistence.UserGroupDAO;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import tools.jackson.core.JacksonException;

@Service
public class ScimGroupsService {

    private static final Logger LOG = LoggerFactory.getLogger(ScimGroupsService.class);
    /**
     * The only attribute find accepts in a filter, compared case-insensitively, so "DisplayName"
     * passes as well.
     */
    private static final String SCIM_GROUP_NAME_ATTRIBUTE = "displayName";

    /**
     * Remote side that create, patch, replace and delete call in addition to, or instead of, the
     * local DAO writes.
     */
    private final PeopleApiService _peopleApiService;

    private final ScimGroupMapper _groupMapper;

    private final UserGroupDAO _userGroupDAO;

    private final PersonDAO _personDAO;

    @Autowired
    public ScimGroupsService(final PeopleApiService peopleApiService, final ScimGroupMapper groupMapper, final UserGroupDAO userGroupDAO, final PersonDAO personDAO) {

        _peopleApiService = peopleApiService;
        _groupMapper = groupMapper;
        _userGroupDAO = userGroupDAO;
        _personDAO = personDAO;
    }

    /**
     * With no filter or a blank one, every group of the tenant is paged. Otherwise the filter is
     * parsed and validated, and its attribute path must be displayName, else
     * NotImplementedException. The operator and comparison value are then taken from the filter,
     * so `displayName eq "Sales"` queries with name "Sales".
     */
    public ScimPage<GroupResource> find(final SearchRequest searchRequest, final TenantId tenantId) throws ScimException {

        final ScimPageRequest pageRequest = PaginationUtils.getGroupPageRequest(searchRequest);
        final String filter = searchRequest.getFilter();
        if (filter == null || filter.isBlank()) {

            return query(tenantId, ScimGroupFilterOperator.ALL, null, pageRequest);
        }

        final Filter parsedFilter = Filter.fromString(filter);
        FilterUtils.validateFilter(parsedFilter);
        final Path attributePath = FilterUtils.requireAttributePath(parsedFilter.getAttributePath());
        if (!SCIM_GROUP_NAME_ATTRIBUTE.equalsIgnoreCase(attributePath.toString())) {

            throw new NotImplementedException(String.format("Only the %s attribute is supported for group filters",
                    SCIM_GROUP_NAME_ATTRIBUTE));
        }

        final ScimGroupFilterOperator operator = ScimGroupFilterOperator.of(parsedFilter);
        final String comparisonValue = FilterUtils.getFilterComparisonValue(parsedFilter);
        // The comparison value is passed only when the operator uses a name; requireNonNull throws
        // if such a filter carries no value.
        return query(tenantId,
                operator,
                operator.needsName() ? Objects.requireNonNull(comparisonValue) : null,
                pageRequest);
    }

    /**
     * The page and the total use the same operator and name, but only the page query gets sort,
     * limit and offset, so total counts all matches. Member uids for the whole page come from one
     * batch lookup, and a group with no rows gets an empty member list. The last page argument is
     * the real resource count: with limit 10 and 3 rows left it is 3.
     */
    private ScimPage<GroupResource> query(final TenantId tenantId, final ScimGroupFilterOperator operator, final @Nullable String name, final ScimPageRequest pageRequest) {

        final List<UserGroup> groups = _groupMapper.find(tenantId,
                operator,
                name,
                pageRequest.sortPath(),
                pageRequest.ascending(),
                pageRequest.limit(),
                pageRequest.offset());
        final int total = _groupMapper.count(tenantId, operator, name);
        final Map<UserGroupId, List<PersonUid>> membersByGroup = findMembersByGroup(groups);
        final List<GroupResource> resources = groups.stream()
                .map(group -> toGroupResource(group,
                        membersByGroup.getOrDefault(group.getGroupId(), List.of())))
                .toList();

        return new ScimPage<>(resources, total, pageRequest.startIndex(), resources.size());
    }

    /**
     * Skips the mapper call for an empty page. Rows are grouped by group id in the order the
     * mapper returns them. Groups without member rows are absent from the map, which the caller
     * covers with getOrDefault.
     */
    private Map<UserGroupId, List<PersonUid>> findMembersByGroup(final List<UserGroup> groups) {

        if (groups.isEmpty()) {

            return Map.of();
        }

        final List<UserGroupId> groupIds = groups.stream().map(UserGroup::getGroupId).toList();
        final Map<UserGroupId, List<PersonUid>> membersByGroup = new LinkedHashMap<>();
        for (final DbScimGroupMember member : _groupMapper.findMemberUidsByGroupIds(groupIds)) {

            membersByGroup
                    .computeIfAbsent(member.groupId(), ignored -> new ArrayList<>())
                    .add(member.memberUid());
        }

        return membersByGroup;
    }

    /**
     * The tenant check comes first, so an id from another tenant yields ResourceNotFoundException
     * before members are read.
     */
    public GroupResource byId(final UserGroupId groupId, final TenantId tenantId) throws ResourceNotFoundException {

        final UserGroup group = requireGroup(groupId, tenantId);
        return toGroupResource(group, _groupMapper.findMemberUids(groupId));
    }

    /**
     * Rejects a name that already exists in the tenant, ignoring case. Duplicate member uids
     * collapse before resolution, and any unknown, deleted or foreign uid fails the whole request
     * with BadRequestException. The people API creates the group first, and the local rows use the
     * id and name it returns.
     */
    @Transactional
    public GroupResource create(final GroupResource group, final TenantId tenantId) throws ScimException {

        final String name = group.getDisplayName();
        final UserGroup existingGroup = _groupMapper.findByTenantIdAndNameIgnoreCase(tenantId, name);
        if (existingGroup != null) {

            throw new ResourceConflictException("A group with this name already exists");
        }

        // The id is chosen before member resolution so a resolution error message can name the
        // group.
        final UserGroupId groupId = UserGroupId.random();
        final List<PersonUid> memberUids = getMemberUids(group);
        final Map<PersonUid, PersonId> members = resolveMembers(groupId, Set.copyOf(memberUids), tenantId);
        final PeopleGroup createdGroup = _peopleApiService.createGroup(groupId,
                name,
                Set.copyOf(members.values()),
                tenantId);
        _userGroupDAO.upsertUserGroup(new UserGroup(createdGroup.id(), createdGroup.name(), tenantId, false));
        members.values().forEach(personId -> _userGroupDAO.insertUserGroupMember(createdGroup.id(), personId));
        LOG.info("Group with id {} created", createdGroup.id());
        // Echoes the request's member list in its order, duplicates included, not the resolved
        // set.
        return toGroupResource(createdGroup.id(), createdGroup.name(), memberUids);
    }

    @Transactional
    public void delete(final UserGroupId groupId, final TenantId tenantId) throws ScimException {

        // Only the people API is called after the tenant check; no local DAO row is touched here.
        requireGroup(groupId, tenantId);
        _peopleApiService.deleteGroup(groupId, tenantId);
    }

    /**
     * Order matters here. Member changes are computed against the stored uids. Added uids are
     * resolved strictly and removed uids leniently. The new name is derived by applying the patch
     * before any write, so a failing patch leaves the database untouched. After the local writes,
     * members are read again and the full resulting set is sent to the people API, not just the
     * delta.
     */
    @Transactional
    public GroupResource patch(final UserGroupId groupId, final PatchRequest patch, final TenantId tenantId) throws ScimException, JacksonException {

        LOG.info("Patching group {} in tenant {}", groupId, tenantId);
        final UserGroup group = requireGroup(groupId, tenantId);
        final Set<PersonUid> existingMemberUids = Set.copyOf(_groupMapper.findMemberUids(groupId));
        final ChangedMembers changedMembers = getMemberChangesFromPatchRequest(patch, existingMemberUids);
        final Map<PersonUid, PersonId> addedMembers = resolveMembers(groupId, changedMembers.added(), tenantId);
        final Map<PersonUid, PersonId> removedMembers = resolveKnownMembers(changedMembers.removed());
        // Re-applies the entire patch, member operations included, only to read the resulting
        // displayName.
        final String patchedName = patchDisplayName(group, existingMemberUids, patch);

        _userGroupDAO.upsertUserGroup(new UserGroup(groupId, patchedName, tenantId, false));
        addedMembers.values().forEach(personId -> _userGroupDAO.insertUserGroupMember(groupId, personId));
        removedMembers.values().forEach(personId -> _userGroupDAO.deleteUserGroupMember(groupId, personId));

        // Re-reading after the inserts and deletes gives the complete current membership. Uids the
        // person DAO no longer knows are dropped before the replaceGroup call.
        final List<PersonUid> patchedMemberUids = _groupMapper.findMemberUids(groupId);
        _peopleApiService.replaceGroup(groupId,
                patchedName,
                Set.copyOf(resolveKnownMembers(Set.copyOf(patchedMemberUids)).values()),
                tenantId);

        LOG.info("Group {} in tenant {} patched", groupId, tenantId);
        return toGroupResource(groupId, patchedName, patchedMemberUids);
    }

    /**
     * The path id wins; the id in the body is only logged. Name and members come fully from the
     * body, and members are validated as in create before anything is written.
     */
    @Transactional
    public GroupResource replace(final UserGroupId groupId, final GroupResource group, final TenantId tenantId) throws ScimException {

        LOG.info("Replacing group {} with groupId {} in tenant {}", group.getId(), groupId, tenantId);
        requireGroup(groupId, tenantId);
        final List<PersonUid> memberUids = getMemberUids(group);
        final Map<PersonUid, PersonId> members = resolveMembers(groupId, Set.copyOf(memberUids), tenantId);
        final String name = group.getDisplayName();

        _userGroupDAO.upsertUserGroup(new UserGroup(groupId, name, tenantId, false));
        replaceMembers(groupId, members);
        _peopleApiService.replaceGroup(groupId, name, Set.copyOf(members.values()), tenantId);

        LOG.info("Group {} in tenant {} replaced", groupId, tenantId);
        return toGroupResource(groupId, name, memberUids);
    }

    /**
     * Diff-based: with stored {a, b} and requested {b, c}, a is deleted, c is inserted and b is
     * left as is. Removals resolve leniently, so a stored uid without a person record is skipped.
     * Insertions look up person ids already resolved by the caller.
     */
    private void replaceMembers(final UserGroupId groupId, final Map<PersonUid, PersonId> members) {

        final Set<PersonUid> existingMemberUids = Set.copyOf(_groupMapper.findMemberUids(groupId));
        resolveKnownMembers(Sets.difference(existingMemberUids, members.keySet()).immutableCopy()).values()
                .forEach(personId -> _userGroupDAO.deleteUserGroupMember(groupId, personId));
        Sets.difference(members.keySet(), existingMemberUids)
                .forEach(uid -> _userGroupDAO.insertUserGroupMember(groupId, members.get(uid)));
    }

    /**
     * Builds the current resource, applies the patch to its generic JSON form and reads it back as
     * a GroupResource. If no operation touches displayName, the current name is returned
     * unchanged. Invalid paths or values surface as ScimException from apply.
     */
    private String patchDisplayName(final UserGroup group, final Set<PersonUid> existingMemberUids, final PatchRequest patch) throws ScimException {

        final GenericScimResource genericResource = toGroupResource(group, List.copyOf(existingMemberUids)).asGenericScimResource();
        patch.apply(genericResource);
        final GroupResource patched = JsonUtils.getObjectReader()
                .forType(GroupResource.class)
                .readValue(genericResource.getObjectNode().toString());
        return patched.getDisplayName();
    }

    /**
     * The lookup is scoped to the tenant, so a group of another tenant is reported exactly like a
     * missing one.
     */
    private UserGroup requireGroup(final UserGroupId groupId, final TenantId tenantId) throws ResourceNotFoundException {

        final UserGroup group = _groupMapper.findByIdAndTenantId(groupId, tenantId);
        if (group == null) {

            LOG.info("No group for id {} and tenantId {} found", groupId, tenantId);
            throw groupNotFound(groupId);
        }

        return group;
    }

    /**
     * Strict resolution: a uid is dropped if it has no person, the person is deleted, or the
     * person belongs to another tenant. Any drop fails the call. For input {u1, u2} with u2
     * deleted, the error lists u2 as missing.
     */
    private Map<PersonUid, PersonId> resolveMembers(final UserGroupId groupId, final Set<PersonUid> memberUids, final TenantId tenantId) throws BadRequestException {

        if (memberUids.isEmpty()) {

            return Map.of();
        }

        final ImmutableMap<PersonUid, DBPerson> persons = _personDAO.getPersonsByUids(memberUids);
        final Map<PersonUid, PersonId> resolved = new LinkedHashMap<>();
        for (final PersonUid uid : memberUids) {

            final DBPerson person = persons.get(uid);
            if (person == null || person.isDeleted() || !tenantId.equals(person.getTenantId())) {

                continue;
            }

            resolved.put(uid, person.getId());
        }

        // Comparing sizes is enough because resolved only ever holds keys taken from memberUids.
        if (resolved.size() != memberUids.size()) {

            final Set<PersonUid> missing = Sets.difference(memberUids, resolved.keySet());
            final String errorMsg = String.format("Some members that should be added to group %s do not exist. " +
                    "Missing profiles: %s", groupId, missing);
            LOG.error(errorMsg);
            throw BadRequestException.invalidValue(errorMsg);
        }

        return resolved;
    }

    /**
     * Lenient resolution for removals and for the outbound member set. It checks neither tenant
     * nor deleted state, and uids the DAO does not return are silently left out.
     */
    private Map<PersonUid, PersonId> resolveKnownMembers(final Set<PersonUid> memberUids) {

        if (memberUids.isEmpty()) {

            return Map.of();
        }

        final Map<PersonUid, PersonId> resolved = new LinkedHashMap<>();
        _personDAO.getPersonsByUids(memberUids)
                .forEach((uid, person) -> resolved.put(uid, person.getId()));
        return resolved;
    }

    /**
     * Returns a tuple of (members to add, members to delete).
     *
     * @param patchRequest    the patch request.
     * @param existingMembers the existing member uids.
     * @return the members to add and the members to remove.
     * @throws ScimException in any case of parsing/processing error.
     */
    @VisibleForTesting
    public ChangedMembers getMemberChangesFromPatchRequest(final PatchRequest patchRequest,
                                                           final Set<PersonUid> existingMembers) throws ScimException {

        // Both sets carry pending changes across the operations in request order, so a later
        // operation can cancel an earlier one.
        final HashSet<PersonUid> membersToAdd = new HashSet<>();
        final HashSet<PersonUid> membersToRemove = new HashSet<>();

        // forEach lambdas cannot throw checked exceptions, so helpers wrap them in
        // LoopBreakingException and its cause is rethrown here.
        try {

            patchRequest.getOperations()
                    .forEach(operation -> {
                        // Operations on other paths, such as displayName, or with no path at all,
                        // are ignored here; patchDisplayName picks them up.
                        if (!isOperationOnMembers(operation)) {

                            return;
                        }

                        final Set<PersonUid> memberIds = getMembers(operation);
                        switch (operation.getOpType()) {
                            // Only uids not already stored are queued for insert, and an earlier
                            // pending removal of the same uid is cancelled.
                            case ADD -> {
                                membersToAdd.addAll(Sets.difference(memberIds, existingMembers));
                                membersToRemove.removeAll(memberIds);
                            }
                            // Uids are queued for removal whether or not they are current members,
                            // and any pending add of them is dropped.
                            case REMOVE -> {
                                membersToAdd.removeAll(memberIds);
                                membersToRemove.addAll(memberIds);
                            }
                            // Example: stored {a, b}, an earlier ADD queued c, and REPLACE gives
                            // {b, d}. Removals gain a (stored minus new) and c (pending adds minus
                            // new), and b and d are then taken out, leaving {a, c}. Adds become
                            // {d}.
                            case REPLACE -> {
                                membersToRemove.addAll(Sets.difference(existingMembers, memberIds));
                                membersToRemove.addAll(Sets.difference(membersToAdd, memberIds));
                                membersToRemove.removeAll(memberIds);
                                membersToAdd.clear();
                                membersToAdd.addAll(Sets.difference(memberIds, existingMembers));
                            }
                            // Any other operation type leaves both sets unchanged.
                            default -> {
                                // nothing
                            }
                        }
                    });

            return new ChangedMembers(membersToAdd, membersToRemove);
        } catch (LoopBreakingException e) {

            throw e.getCause();
        }
    }

    /**
     * Value filters are stripped before comparing, so `members[value eq "u1"]` counts as a members
     * operation. A path that cannot be evaluated is wrapped for the enclosing loop.
     */
    private boolean isOperationOnMembers(final PatchOperation patchOperation) {

        try {

            final var path = patchOperation.getPath();
            return (path != null) && path.withoutFilters().equals(Path.fromString("members"));
        } catch (BadRequestException e) {

            throw new LoopBreakingException(e);
        }
    }

    /**
     * Three sources, checked in this order: a value filter in the path gives at most one uid, a
     * REMOVE without a filter uses the operation's remove member list, and anything else reads the
     * operation's values. Set.copyOf removes duplicates.
     */
    private Set<PersonUid> getMembers(final PatchOperation patchOperation) {

        final var path = patchOperation.getPath();
        if ((path != null) && hasValueFilter(path)) {

            return Set.copyOf(getMemberUidsFromValueFilter(path));
        } else if (patchOperation.getOpType() == PatchOpType.REMOVE) {

            return Set.copyOf(getRemoveMemberUids(patchOperation));
        }

        return Set.copyOf(getMemberUids(patchOperation));
    }

    private List<PersonUid> getRemoveMemberUids(final PatchOperation patchOperation) {

        try {

            // Each listed member's value string is parsed as a PersonUid.
            return patchOperation.getRemoveMemberList().stream().map(member -> PersonUid.fromString(member.getValue())).toList();
        } catch (BadRequestException e) {

            throw new LoopBreakingException(e);
        }
    }

    /**
     * A missing value list counts as empty. A Jackson read failure becomes an invalid-value
     * BadRequestException, wrapped for the loop.
     */
    @VisibleForTesting
    public List<PersonUid> getMemberUids(final PatchOperation patchOperation) {

        try {

            return MoreObjects.firstNonNull(patchOperation.getValues(ScimUserGroupMember.class), List.<ScimUserGroupMember>of())
                    .stream()
                    .map(ScimUserGroupMember::personUid)
                    .toList();
        } catch (JacksonException e) {

            throw new LoopBreakingException(BadRequestException.invalidValue("Could not read group members: " + e.getMessage()));
        }
    }

    /**
     * A null member list yields an empty list. Otherwise request order and duplicates are kept.
     */
    private static List<PersonUid> getMemberUids(final GroupResource group) {

        final List<Member> members = group.getMembers();
        return members == null ? List.of()
                : members.stream().map(member -> PersonUid.fromString(member.getValue())).toList();
    }

    /**
     * assume that the value filter references a single possible value
     */
    private List<PersonUid> getMemberUidsFromValueFilter(final Path path) {

        // Only the first path element's value filter is read. For `members[value eq "u1"]` this
        // yields [u1], and a null comparison value yields an empty list.
        final Filter valueFilter = path.getElement(0).getValueFilter();
        try {

            final String filterValue = FilterUtils.getFilterComparisonValue(valueFilter);
            return filterValue == null ? List.of() : List.of(PersonUid.fromString(filterValue));
        } catch (NotImplementedException e) {

            throw new LoopBreakingException(e);
        }
    }

    private boolean hasValueFilter(final Path path) {

        // Guards every step, so a path without elements or without a filter on its first element
        // reports false instead of failing.
        return (path.size() > 0) && (path.getElement(0) != null) && (path.getElement(0).getValueFilter() != null);
    }

    private static GroupResource toGroupResource(final UserGroup group, final List<PersonUid> memberUids) {

        return toGroupResource(group.getGroupId(), group.getName(), memberUids);
    }

    /**
     * Each Member carries only its value, the uid string. The list comes from Collectors.toList so
     * the resource receives an ordinary list.
     */
    private static GroupResource toGroupResource(final UserGroupId groupId, final String name, final List<PersonUid> memberUids) {

        final GroupResource resource = new GroupResource();
        resource.setDisplayName(name);
        resource.setId(groupId.getId().toString());
        resource.setMembers(memberUids.stream()
                .map(uid -> new Member().setValue(uid.toString()))
                .collect(Collectors.toList()));
        return resource;
    }

    private static ResourceNotFoundException groupNotFound(final UserGroupId groupId) {

        // The message shows the raw id from getId(), not the UserGroupId wrapper.
        return new ResourceNotFoundException(String.format("Group with id %s not found", groupId.getId()));
    }
}
