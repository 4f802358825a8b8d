/*
 * Serves entity-membership reads and role writes. Three cache accessors share one Ehcache client,
 * each under its own cache name, and fill misses from EntityMemberDAO: members by entity id,
 * memberships by person id, and the persons who share an entity with a given person. Role queries
 * go straight to EntityMemberRoleDAO without caching. Every role write first goes to the role DAO
 * and then calls invalidateCache, which asks EntityMemberDAO which related keys to clear in each
 * of the three caches.
 */
package de.braretix.onx.container.business.impl;

import com.ellebex.toro.cache.CacheClient;
import com.ellebex.toro.cache.ehcache.EhCacheName;
import com.ellebex.toro.cache.ehcache.EhcacheClient;
import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import de.braretix.onx.common.cache.AbstractBiDirectionalCacheAccessor;
import de.braretix.onx.common.cache.AbstractListMultiMapCacheAccessor;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityMemberReadWriteDataService;
import de.braretix.onx.container.integration.persistence.EntityMemberDAO;
import de.braretix.onx.container.integration.persistence.EntityMemberRoleDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMember;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithEntityType;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.util.EntityMemberUtil;
import de.braretix.onx.person.integration.persistence.DBPersonRelation;

import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class EntityMemberReadWriteDataServiceImpl implements EntityMemberReadWriteDataService
{

	/**
	 * Cache names for the three accessors; each constant's string is returned unchanged by
	 * getCacheName.
	 */
	public enum EntityMemberEhCacheName implements EhCacheName
	{
		MEMBER_BY_ENTITY_ID("EntityMember.entityId"),
		MEMBER_BY_PERSON_ID("EntityMember.personId"),
		MEMBER_OF_SAME_ENTITY("EntityMember.memberOfSameEntity");

		private final String _prefix;

		EntityMemberEhCacheName(@Nonnull String prefix) {
			_prefix = prefix;
		}

		@Override
		public String getCacheName() {
			return _prefix;
			}
		}

	private final EhcacheClient _ehcacheClient;
	private final EntityMemberDAO _dao;
	/**
	 * The three accessors below all wrap _ehcacheClient, so they share the client but keep
	 * separate cache names.
	 */
	private final MemberOfSameEntityCacheAccessor _memberOfSameEntityCache;
	private final EntityMemberByPersonIdCacheAccessor _byPersonCache;
	private final EntityMemberByEntityIdCacheAccessor _byEntityCache;
	private final EntityMemberRoleDAO _roleDao;

	/**
	 * Cached lists of members keyed by entity id; the hooks tell the base accessor how to load
	 * rows for a key set, which entity a row belongs to, and how to render a key.
	 */
	@ParametersAreNonnullByDefault
	private static class EntityMemberByEntityIdCacheAccessor extends AbstractListMultiMapCacheAccessor<EntityMemberEhCacheName, EntityId, EntityMemberWithPerson>
	{
		private final EntityMemberDAO _dao;

		protected EntityMemberByEntityIdCacheAccessor(CacheClient<? super EntityMemberEhCacheName> cache, EntityMemberDAO dao)
		{
			super(cache, EntityMemberEhCacheName.MEMBER_BY_ENTITY_ID);
			_dao = dao;
		}

		@Override
		protected EntityId objectToKey(EntityMemberWithPerson dbResult)
		{
			return dbResult.getEntityId();
		}

		@Override
		protected Iterable<EntityMemberWithPerson> getListFromDatabase(Set<? extends EntityId> inputs)
		{
			return _dao.getByEntityIds(inputs);
		}

		@Override
		protected String keyToString(EntityId key)
		{
			// Cache key is the numeric id as text, e.g. entity id 42 becomes "42".
			return Long.toString(key.getId());
		}
	}

	/**
	 * Cached lists of a person's memberships, each with its entity type, keyed by person id and
	 * loaded in bulk from the DAO.
	 */
	@ParametersAreNonnullByDefault
	private static class EntityMemberByPersonIdCacheAccessor extends AbstractListMultiMapCacheAccessor<EntityMemberEhCacheName, PersonId, EntityMemberWithEntityType>
	{
		private final EntityMemberDAO _dao;

		protected EntityMemberByPersonIdCacheAccessor(CacheClient<? super EntityMemberEhCacheName> cache, EntityMemberDAO dao)
		{
			super(cache, EntityMemberEhCacheName.MEMBER_BY_PERSON_ID);
			_dao = dao;
		}

		@Override
		protected PersonId objectToKey(EntityMemberWithEntityType dbResult)
		{
			return dbResult.getPersonId();
		}

		@Override
		protected Iterable<EntityMemberWithEntityType> getListFromDatabase(Set<? extends PersonId> inputs)
		{
			return _dao.getByPersonIds(inputs);
		}

		@Override
		protected String keyToString(PersonId key)
		{
			return Long.toString(key.getId());
		}
	}

	/**
	 * Person-to-person relation cache: each loaded DBPersonRelation contributes its from person as
	 * key and its to person as value.
	 */
	@ParametersAreNonnullByDefault
	private static class MemberOfSameEntityCacheAccessor extends AbstractBiDirectionalCacheAccessor<EntityMemberEhCacheName, PersonId, DBPersonRelation>
	{
		private final EntityMemberDAO _entityMemberDAO;

		MemberOfSameEntityCacheAccessor(CacheClient<? super EntityMemberEhCacheName> cache, EntityMemberDAO entityMemberDAO)
		{
			super(cache, EntityMemberEhCacheName.MEMBER_OF_SAME_ENTITY);
			_entityMemberDAO = entityMemberDAO;
		}

		@Override
		protected PersonId objectToValue(DBPersonRelation dbResult)
		{
			return dbResult.getTo();
		}

		@Override
		protected PersonId objectToKey(DBPersonRelation dbResult)
		{
			return dbResult.getFrom();
		}

		@Override
		protected Iterable<? extends DBPersonRelation> getListFromDatabase(Set<? extends PersonId> inputs)
		{
			return _entityMemberDAO.getMembersOfSameEntityOfPersons(inputs);
		}

		@Override
		protected String keyToString(PersonId key)
		{
			// Unlike the other two accessors, this key is rendered with PersonId.toString rather
			// than the raw numeric id.
			return key.toString();
		}
	}

	@Autowired
	@ParametersAreNonnullByDefault
	public EntityMemberReadWriteDataServiceImpl(EhcacheClient ehcacheClient, EntityMemberDAO dao, EntityMemberRoleDAO roleDao)
	{
		_ehcacheClient = ehcacheClient;
		_dao = dao;
		// The accessors take _dao as an argument, so they are built only after _dao is assigned;
		// built earlier, they would receive null.
		_byPersonCache = new EntityMemberByPersonIdCacheAccessor(_ehcacheClient, _dao);
		_byEntityCache = new EntityMemberByEntityIdCacheAccessor(_ehcacheClient, _dao);
		_memberOfSameEntityCache = new MemberOfSameEntityCacheAccessor(_ehcacheClient, _dao);
		_roleDao = roleDao;
	}

	@Override
	public void invalidateCache(Set<PersonId> personIds, Set<EntityId> entityIds)
	{
		// By-entity keys are the given entities plus every entity the given persons belong to
		// according to the DAO, e.g. person P in E1 and E2 with entityIds {E3} clears E1, E2 and
		// E3.
		_byEntityCache.invalidateKeysAndWait(Sets.union(entityIds, EntityMemberUtil.transformToEntityIdSet(_dao.getByPersonIds(personIds))));
		_byPersonCache.invalidateKeysAndWait(personIds);
		// Same-entity keys are the given persons plus all members of the given entities, read from
		// the DAO and not from the cache.
		_memberOfSameEntityCache.invalidateKeysAndWait(Sets.union(personIds, EntityMemberUtil.transformToPersonIdSet(_dao.getByEntityIds(entityIds))));
	}

	@Override
	public void invalidateCacheForDeletedEntities(Set<EntityId> entityIds)
	{
		// Members are read through the by-entity cache before its keys are invalidated on the next
		// line, so the persons of the deleted entities are collected while those lists are still
		// available.
		Set<PersonId> personsToInvalidate = _byEntityCache.getMultiMap(entityIds).values().stream().map(EntityMemberWithPerson::getPersonId).collect(Collectors.toSet());
		_byEntityCache.invalidateKeysAndWait(entityIds);
		_byPersonCache.invalidateKeysAndWait(personsToInvalidate);
		_memberOfSameEntityCache.invalidateKeysAndWait(personsToInvalidate);
	}

	@Override
	public ImmutableSetMultimap<PersonId, PersonId> fetchMembersOfSameEntityOfPersons(Set<PersonId> personIds)
	{
		// Each requested person maps to the persons who share an entity with them.
		return _memberOfSameEntityCache.getMultiMap(personIds);
	}

	@Override
	public boolean isMemberOfSameEntity(PersonId personId, PersonId otherPersonId)
	{
		return _memberOfSameEntityCache.isInRelation(personId, otherPersonId);
	}

	/**
	 * Indexes the person's cached memberships by entity id and maps each given id through that
	 * index. Ids the person is not a member of map to null via the forMap default and are filtered
	 * out, and the input order is kept. For example, memberships in E1 and E2 with input [E2, E5,
	 * E1] give [E2 member, E1 member]. Maps.uniqueIndex throws if the membership list holds the
	 * same entity twice.
	 */
	@Nonnull
	private ImmutableList<EntityMemberWithEntityType> transformEntityIdsToEntityMemberForPerson(PersonId personId, Iterable<EntityId> entityIds)
	{
		final Function<EntityId, EntityMemberWithEntityType> entityIdIndex = Functions.forMap(Maps.uniqueIndex(getEntityMembersByPersonId(personId), EntityMember.GET_ENTITY_ID), null);
		return ImmutableList.copyOf(Iterables.filter(Iterables.transform(entityIds, entityIdIndex), Predicates.notNull()));
	}

	@Override
	public ImmutableList<EntityMemberWithPerson> getJoinRequests(final PersonId personId, final Iterable<EntityType> types)
	{
		// Role DAO yields, for each entity, the persons with a join request, e.g. E1 → {P2, P3}.
		final ImmutableSetMultimap<EntityId, PersonId> joinRequests = _roleDao.getJoinRequests(personId, types);
		// Member rows for those entities come through the by-entity cache.
		final ImmutableListMultimap<EntityId, EntityMemberWithPerson> byEntityIds = getByEntityIds(joinRequests.keySet());

		return ImmutableList.copyOf(Iterables.filter(byEntityIds.values(), new Predicate<EntityMemberWithPerson>()
		{
			@Override
			public boolean apply(@Nullable EntityMemberWithPerson input)
			{
				// Keeps a cached member row only if its (entity, person) pair is among the join
				// requests; the null check covers Guava Predicate's nullable parameter.
				return input != null && joinRequests.get(input.getEntityId()).contains(input.getPersonId());
			}
		}));
	}

	@Override
	public ImmutableSet<PersonId> getMemberIdsWithProfileImage(EntityId id)
	{
		return _roleDao.getPersonIdsWithProfileImage(id);
	}

	@Override
	public ImmutableSet<PersonId> getMemberIdsWithoutProfileImage(EntityId id)
	{
		return _roleDao.getPersonIdsWithoutProfileImage(id);
	}

	@Override
	public ImmutableList<EntityMemberWithEntityType> getEntityMembersByPersonId(PersonId personId)
	{
		// A single-key lookup through the by-person cache.
		return _byPersonCache.getSingle(personId);
	}

	@Override
	public ImmutableSetMultimap<EntityId, PersonId> getEntityMembersByEntityTypesAndPersonIdsAndRoles(Iterable<EntityType> entityTypes, Set<PersonId> personIds, Set<EntityMemberRole> roles)
	{
		// This and the other role queries are passed straight to the role DAO and never touch the
		// caches.
		return _roleDao.getEntityMembersByEntityTypesAndPersonIdsAndRoles(entityTypes, personIds, roles);
	}

	@Override
	public ImmutableList<EntityId> getEntityMembersByEntityTypesAndPersonIdAndRoles(Iterable<EntityType> entityTypes, PersonId personId, Set<EntityMemberRole> roles, int offset, int limit)
	{
		return _roleDao.getEntityMembersByEntityTypesAndPersonIdAndRoles(entityTypes, personId, roles, offset, limit);
	}

	@Override
	public int getExistingCountForEntityMembersByEntityTypesAndPersonIdAndRoles(Iterable<EntityType> entityTypes, PersonId personId, Set<EntityMemberRole> roles)
	{
		return _roleDao.getExistingCountForEntityMembersByEntityTypesAndPersonIdAndRoles(entityTypes, personId, roles);
	}

	@Override
	public ImmutableSetMultimap<EntityId, PersonId> getMembersByEntityTypesAndRoles(Set<EntityType> entityTypes, Set<EntityMemberRole> roles)
	{
		return _roleDao.getMembersByEntityTypesAndRoles(entityTypes, roles);
	}

	@Override
	public ImmutableList<EntityMemberWithPerson> getEntityMemberByEntityId(EntityId entityId)
	{
		// A single-key lookup through the by-entity cache.
		return _byEntityCache.getSingle(entityId);
	}

	@Override
	public ImmutableListMultimap<EntityId, EntityMemberWithPerson> getByEntityIds(Set<EntityId> entityIds)
	{
		return _byEntityCache.getMultiMap(entityIds);
	}

	@Override
	public ImmutableListMultimap<PersonId, EntityMemberWithEntityType> getByPersonIds(Set<PersonId> personIds)
	{
		return _byPersonCache.getMultiMap(personIds);
	}

	@Override
	public void persistMemberRoles(Set<EntityId> entityIds, Set<PersonId> personIds, Set<EntityMemberRole> roles)
	{
		// Write first, then invalidate: invalidateCache reads memberships from the DAO, so it must
		// see the new roles to clear every affected key.
		_roleDao.persistRoles(entityIds, personIds, roles);
		invalidateCache(personIds, entityIds);
	}

	@Override
	public void mergeMemberRoles(Set<EntityId> entityIds, Set<PersonId> personIds, Set<EntityMemberRole> rolesToRemove, Set<EntityMemberRole> rolesToAdd)
	{
		// Same order as persistMemberRoles, so the invalidation reflects the merged roles.
		_roleDao.mergeRoles(entityIds, personIds, rolesToRemove, rolesToAdd);
		invalidateCache(personIds, entityIds);
	}

	@Override
	public ImmutableSetMultimap<EntityId, PersonId> getEntityMembersByEntityTypesAndEntityIdsAndRoles(Set<EntityType> entityTypes, Set<EntityId> entityIds, Set<EntityMemberRole> roles)
	{
		return _roleDao.getEntityMembersByEntityTypesAndEntityIdsAndRoles(entityTypes, entityIds, roles);
	}
}
