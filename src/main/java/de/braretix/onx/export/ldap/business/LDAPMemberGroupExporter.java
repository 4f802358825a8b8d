/*
 * Exports the members of one entity type as LDAP group entries, one group per entity, named from
 * the entity id plus a configured suffix under a base DN. Spring sets the properties, then
 * afterPropertiesSet checks them, builds the default person DN resolver and the logger; the
 * processing methods use that logger, so it must run first. Single role changes, entity changes
 * and full exports each build an LDAPMemberGroup, which finds or prepares the directory entry,
 * edits its member values and writes it back with persist. Entities of other types are ignored,
 * and a placeholder DN fills the member attribute wherever it would otherwise hold no person.
 */
package de.braretix.onx.export.ldap.business;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.export.ldap.model.MemberGroupExportException;
import de.braretix.onx.export.ldap.model.MemberGroupUpdateAction;
import de.braretix.onx.export.ldap.model.MemberRoleUpdateAction;
import de.braretix.onx.export.ldap.util.LDAPUtil;
import de.braretix.onx.migration.business.impl.DomainResolver;
import de.braretix.onx.migration.business.impl.InternalLDAPSearchContext;
import de.braretix.onx.migration.business.impl.LDAPSearchContext;
import de.braretix.onx.migration.integration.persistence.EntityImportDAO;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ldap.core.DirContextAdapter;
import org.springframework.ldap.core.LdapTemplate;

@SuppressWarnings("javadoc")
@ParametersAreNonnullByDefault
public class LDAPMemberGroupExporter implements InitializingBean
{
	/**
	 * Placeholder member value; groupOfNames, the default object class, requires at least one
	 * member value.
	 */
	public static final String DEFAULT_NO_MEMBER_DN = "cn=no-member";

	private final PersonImportMappingDAO _personImportMappingDAO;
	private final EntityImportDAO<String> _entityImportDAO;

	private final DomainResolver _domainResolver;

	/**
	 * Created in afterPropertiesSet, so it is null until the bean has been initialised.
	 */
	private Logger _log;

	private String _memberAttribute = "member";

	private String _noMemberDN = DEFAULT_NO_MEMBER_DN;

	private String _objectClass = "groupOfNames";

	/**
	 * When true, archiving an entity deletes its group; when false, archiving changes nothing in
	 * the directory.
	 */
	private boolean _deleteGroupIfArchived = false;

	/**
	 * Requires _externalIdAttribute; afterPropertiesSet rejects the combination otherwise.
	 */
	private boolean _exportExternalId = false;

	/**
	 * When false, existing groups are read but never written back, not even their members; missing
	 * groups are still created.
	 */
	private boolean _updateGroup = true;

	private LdapTemplate _ldapTemplate;

	/**
	 * Appended after the group cn to build each DN.
	 */
	private String _baseDN;

	private InternalLDAPSearchContext _personSearchContext;

	/**
	 * Maps person ids to directory DNs; an id it cannot resolve yields null and that person is
	 * skipped.
	 */
	private PersonIdToDistinguishedNameResolver _personIdToDnResolver;

	/**
	 * Appended to the entity id to form the group cn, e.g. id 42 with suffix "-members" gives cn
	 * "42-members".
	 */
	private String _memberGroupCnSuffix;

	/**
	 * When blank, no title attribute is written.
	 */
	private String _titleAttribute;

	private String _externalIdAttribute;

	private EntityType _handledEntityType;

	/**
	 * Only memberships holding this role change group members; afterPropertiesSet does not require
	 * it.
	 */
	private EntityMemberRole _handledMemberRole;

	@Autowired
	public LDAPMemberGroupExporter(
		final PersonImportMappingDAO personImportMappingDAO,
		final DomainResolver domainResolver,
		final EntityImportDAO<String> entityImportDAO)
	{
		_personImportMappingDAO = personImportMappingDAO;
		_domainResolver = domainResolver;
		_entityImportDAO = entityImportDAO;
	}

	/**
	 * Lets tests inject the resolver; afterPropertiesSet then keeps it instead of building one.
	 */
	@VisibleForTesting
	public LDAPMemberGroupExporter(
		final PersonImportMappingDAO personImportMappingDAO,
		final DomainResolver domainResolver,
		final EntityImportDAO<String> entityImportDAO,
		final PersonIdToDistinguishedNameResolver personIdToDnResolver)
	{
		this(personImportMappingDAO, domainResolver, entityImportDAO);
		this._personIdToDnResolver = personIdToDnResolver;
	}

	@Override
	public void afterPropertiesSet() throws Exception
	{
		if (_handledEntityType == null)
		{
			throw new IllegalStateException("HandledEntityType must be set.");
		}
		if (_memberGroupCnSuffix == null)
		{
			throw new IllegalStateException(
				"MemberGroupCnSuffix must be set.");
		}
		if (_ldapTemplate == null)
		{
			throw new IllegalStateException("LdapTemplate must be set.");
		}
		if (_baseDN == null)
		{
			throw new IllegalStateException("BaseDN must be set.");
		}
		if (_personSearchContext == null)
		{
			throw new IllegalStateException("PersonSearchContext must be set.");
		}

		// The attribute name is only needed when external ids are exported.
		if (_exportExternalId
			&& Strings.isNullOrEmpty(_externalIdAttribute))
		{
			throw new IllegalStateException(
				"Can not export external id without setting externalIdAttribute.");
		}

		// Built after the checks above because it needs the person search context.
		if (_personIdToDnResolver == null)
		{
			_personIdToDnResolver = new PersonIdToDistinguishedNameResolver(
				_personSearchContext,
				_personImportMappingDAO,
				_domainResolver);
		}

		// Type and role in the logger name tell the log lines of several exporters apart.
		_log = LoggerFactory.getLogger(
			LDAPMemberGroupExporter.class
				+ "("
				+ _handledEntityType
				+ "|"
				+ _handledMemberRole
				+ ")");
	}

	public void setLdapTemplate(final LdapTemplate ldapTemplate)
	{
		this._ldapTemplate = ldapTemplate;
	}

	public void setBaseDN(final String baseDN)
	{
		this._baseDN = baseDN;
	}

	public void setHandledEntityType(final String handledEntityType)
	{
		// Enum.valueOf throws IllegalArgumentException for a name that is not an EntityType
		// constant.
		this._handledEntityType = EntityType.valueOf(handledEntityType);
	}

	public void setPersonSearchContext(final LDAPSearchContext personSearchContext)
	{
		this._personSearchContext = InternalLDAPSearchContext.createFrom(
			personSearchContext);
	}

	public void setExportExternalId(final boolean exportExternalId)
	{
		this._exportExternalId = exportExternalId;
	}

	public void setExternalIdAttribute(final String externalIdAttribute)
	{
		this._externalIdAttribute = externalIdAttribute;
	}

	public void setTitleAttribute(final String titleAttribute)
	{
		this._titleAttribute = titleAttribute;
	}

	public void setMemberAttribute(final String memberAttribute)
	{
		this._memberAttribute = memberAttribute;
	}

	public void setNoMemberDN(final String noMemberDN)
	{
		this._noMemberDN = noMemberDN;
	}

	public void setObjectClass(final String objectClass)
	{
		this._objectClass = objectClass;
	}

	public void setUpdateGroup(final boolean updateGroup)
	{
		this._updateGroup = updateGroup;
	}

	public void setMemberGroupCNSuffix(final String memberGroupCnSuffix)
	{
		this._memberGroupCnSuffix = memberGroupCnSuffix;
	}

	public void setDeleteGroupIfArchived(final boolean deleteGroupIfArchived)
	{
		this._deleteGroupIfArchived = deleteGroupIfArchived;
	}

	public void setHandledMemberRole(final EntityMemberRole handledMemberRole)
	{
		this._handledMemberRole = handledMemberRole;
	}

	/**
	 * Loads or prepares the entity's group, refreshes its additional attributes, changes members
	 * only for the handled role, then writes the group.
	 */
	public void processMemberUpdate(
		final DBEntity entity,
		final PersonId personId,
		final EntityMemberRole memberRole,
		final MemberRoleUpdateAction memberRoleUpdateAction)
		throws MemberGroupExportException
	{
		if (!handlesType(entity.getType()))
		{
			return;
		}

		final EntityId entityId = entity.getId();

		_log.info("Process member update for entity " + entityId);

		final Attributes additionalAttributes = getAdditionalAttributes(entity);

		final LDAPMemberGroup memberGroup =
			new LDAPMemberGroup(entityId, _memberGroupCnSuffix, additionalAttributes);

		// A change in another role still reaches persist, which creates a missing group and
		// rewrites title and external id.
		if (memberRole == _handledMemberRole)
		{
			memberGroup.updateMembers(personId, memberRoleUpdateAction);
		}
		memberGroup.persist();
	}

	public void processEntityUpdate(
		final DBEntity entity,
		final MemberGroupUpdateAction memberGroupUpdateAction)
		throws MemberGroupExportException
	{
		if (!handlesType(entity.getType()))
		{
			return;
		}

		final EntityId entityId = entity.getId();

		_log.info("Process entity update for entity " + entityId);

		// Archiving never rewrites attributes; the group is either deleted or left as it is.
		if (memberGroupUpdateAction == MemberGroupUpdateAction.ARCHIVE)
		{
			if (_deleteGroupIfArchived)
			{
				deleteLDAPMemberGroup(entityId, _memberGroupCnSuffix);
			}
			return;
		}

		// Any other action refreshes title and external id, creating the group if it does not
		// exist yet.
		final Attributes additionalAttributes = getAdditionalAttributes(entity);

		final LDAPMemberGroup memberGroup =
			new LDAPMemberGroup(entityId, _memberGroupCnSuffix, additionalAttributes);
		memberGroup.persist();
	}

	/**
	 * Replaces the member lists of all groups of the handled type; a failure on one group is
	 * logged and the others still run.
	 */
	public void fullMemberGroupExport(
		final EntityType entityType,
		final ImmutableListMultimap<DBEntity, EntityMemberWithPerson> members)
	{
		if (!handlesType(entityType))
		{
			return;
		}

		_log.info("Starting full member group export with " + members.size() + " total members.");

		// Keeps only persons holding the handled role; e.g. entity A with p1 {handled, other} and
		// p2 {other} maps to A -> {p1}. Entities left with no such person get no key, so their
		// groups are neither created nor reset, and a person listed twice is kept once.
		final ImmutableSetMultimap<DBEntity, PersonId> membersByEntities = members.entries()
			.stream()
			.filter(e -> handlesType(e.getKey().getType()))
			.filter(e -> e.getValue().getRoles().contains(_handledMemberRole))
			.collect(
				ImmutableSetMultimap.toImmutableSetMultimap(
					Map.Entry::getKey,
					e -> e.getValue().getPersonId()));

		membersByEntities.keySet().forEach(entity ->
		{
			final Attributes additionalAttributes = getAdditionalAttributes(entity);

			final LDAPMemberGroup memberGroup =
				new LDAPMemberGroup(entity.getId(), _memberGroupCnSuffix, additionalAttributes);

			memberGroup.setMembers(membersByEntities.get(entity));

			try
			{
				memberGroup.persist();
			}
			catch (final MemberGroupExportException e)
			{
				_log.error(
					"Could not export member group " + entity.getId() + _memberGroupCnSuffix + ".",
					e);
			}
		});
	}

	@Nonnull
	public EntityType getHandledEntityType()
	{
		return _handledEntityType;
	}

	private boolean handlesType(final EntityType entityType)
	{
		return _handledEntityType == entityType;
	}

	@Nonnull
	private String toCN(final EntityId id, final String suffix)
	{
		return id.getId() + suffix;
	}

	/**
	 * e.g. cn "42-members" with base DN "ou=groups,dc=example" gives
	 * "cn=42-members,ou=groups,dc=example".
	 */
	@Nonnull
	private String toDN(final String cn)
	{
		return Joiner.on(",").skipNulls().join("cn=" + cn, _baseDN);
	}

	/**
	 * Queries the import DAO for the external id on every call; the title value is the entity's
	 * current name.
	 */
	@Nonnull
	private Attributes getAdditionalAttributes(final DBEntity entity)
	{
		final BasicAttributes attributes = new BasicAttributes();
		if (_exportExternalId)
		{
			final String externalId = _entityImportDAO.getExternalId(entity.getId());
			// Without an external id the attribute is simply not added.
			if (externalId != null)
			{
				attributes.put(_externalIdAttribute, externalId);
			}
		}
		if (!StringUtil.isBlank((_titleAttribute)))
		{
			attributes.put(_titleAttribute, entity.getName());
		}
		return attributes;
	}

	private void deleteLDAPMemberGroup(
		final EntityId entityId,
		final String memberGroupCnSuffix)
	{
		final String cn = toCN(entityId, memberGroupCnSuffix);

		final String dn = toDN(cn);

		LDAPUtil.deleteContext(_ldapTemplate, dn);

		_log.info("Deleted member group " + dn);
	}

	/**
	 * Inner class that reads the enclosing exporter's settings; its constructor already queries
	 * the directory.
	 */
	@ParametersAreNonnullByDefault
	public final class LDAPMemberGroup
	{
		private final DirContextAdapter _context;

		private final boolean _persisted;

		private final String _entityCn;

		private final String _entityDn;

		public LDAPMemberGroup(
			final EntityId entityId,
			final String memberGroupCnSuffix,
			final Attributes additionalAttributes)
		{
			_entityCn = toCN(entityId, memberGroupCnSuffix);
			_entityDn = toDN(_entityCn);

			// A null result means no entry exists at that DN, so a new one is prepared and created
			// on persist.
			final DirContextAdapter context =
				LDAPUtil.lookupContext(_ldapTemplate, _entityDn);
			if (context == null)
			{
				_context = createNewContext();
				_persisted = false;
			}
			else
			{
				_context = context;
				_persisted = true;
			}
			// New entries always receive the attributes; existing ones only when updates are
			// allowed.
			if (!_persisted || _updateGroup)
			{
				LDAPUtil.setAttributes(_context, additionalAttributes);
			}
		}

		@Nonnull
		public DirContextAdapter getContext()
		{
			return _context;
		}

		/**
		 * With updateGroup false, member changes to an existing group are also never written. The
		 * directory's failures (JNDI's and Spring LDAP's) and illegal states are wrapped, so callers
		 * handle a single checked exception.
		 */
		public void persist()
			throws MemberGroupExportException
		{
			try
			{
				if (!this._persisted)
				{
					LDAPUtil.createContext(_ldapTemplate, _entityDn, _context);
					_log.info("Created new member group " + _entityDn);
				}
				else if (_updateGroup)
				{
					LDAPUtil.updateContext(_ldapTemplate, _context);
					_log.info("Updated member group " + _entityDn);
				}
				else
				{
					_log.info(
						"Skipping update of member group with DN " + _entityDn
							+ " as group already exists and updateGroup was set to false.");
				}
			}
			catch (NamingException | org.springframework.ldap.NamingException | IllegalStateException e)
			{
				throw new MemberGroupExportException(
					"Could not export member group " + _entityCn + ".",
					e);
			}
		}

		public void updateMembers(
			final PersonId memberId,
			final MemberRoleUpdateAction updateAction)
		{
			// Each call resolves the person anew through the resolver.
			final String personDn = _personIdToDnResolver.resolveToPersonDn(memberId);

			if (personDn == null)
			{
				_log.warn(
					"Could not export member role change for person with id "
						+ memberId
						+ " because a DN for this user could not be resolved.");
				return;
			}

			// Any action other than ADD is treated as a removal. Adding before removing the
			// placeholder keeps at least one member value at every step.
			if (updateAction == MemberRoleUpdateAction.ADD)
			{
				addMember(personDn);
				removeMember(_noMemberDN);
				logMemberUpdate(personDn, true);
			}
			else
			{
				// e.g. members [p]: the placeholder is added giving [p, placeholder], then p is
				// removed leaving [placeholder].
				if (personIsLastMemberInGroup(personDn))
				{
					addMember(_noMemberDN);
					_log.debug(
						"Group will be empty after update. Adding " + _noMemberDN
							+ " to member group "
							+ _entityCn);
				}
				removeMember(personDn);
				logMemberUpdate(personDn, false);
			}
		}

		/**
		 * Replaces every member value at once. Persons whose DN cannot be resolved are dropped; a
		 * group left without members keeps the placeholder.
		 */
		public void setMembers(final ImmutableSet<PersonId> memberIds)
		{
			// e.g. three ids with one unresolvable write two DNs; if none resolve, only the
			// placeholder is written. Each resolved DN is logged as added even when it was already
			// a member.
			final String[] members = memberIds.stream()
				.map(_personIdToDnResolver::resolveToPersonDn)
				.filter(Objects::nonNull)
				.peek(dn -> logMemberUpdate(dn, true))
				.toArray(String[]::new);

			_context.setAttributeValues(_memberAttribute, members.length > 0 ? members : new String[] { _noMemberDN });
			_log.info("Added " + members.length + " members to member group " + _entityCn);
		}

		private void logMemberUpdate(final String memberDn, final boolean added)
		{
			_log.info((added ? "Added" : "Removed")
				+ " member " + memberDn
				+ (added ? " to" : " from")
				+ " member group " + _entityCn);
		}

		@Nonnull
		private DirContextAdapter createNewContext()
		{
			// A new entry starts with the placeholder so it is valid before any person is added;
			// the first ADD removes it.
			final DirContextAdapter context = new DirContextAdapter();
			context.setAttributeValue("objectclass", _objectClass);
			context.setAttributeValue("cn", _entityCn);
			context.setAttributeValue(_memberAttribute, _noMemberDN);
			return context;
		}

		/**
		 * True only when the attribute holds exactly one value equal to the given DN.
		 */
		private boolean personIsLastMemberInGroup(final String personDn)
		{
			final String[] memberAttributeValues =
				_context.getStringAttributes(_memberAttribute);
			return memberAttributeValues != null
				&& memberAttributeValues.length == 1
				&& memberAttributeValues[0].equals(personDn);
		}

		private void addMember(final String memberDn)
		{
			// Skipping a present DN keeps the member values free of duplicates.
			if (!hasMember(memberDn))
			{
				_context.addAttributeValue(_memberAttribute, memberDn);
			}
		}

		private boolean hasMember(final String memberDn)
		{
			final String[] memberAttributeValues =
				_context.getStringAttributes(_memberAttribute);
			return memberAttributeValues != null
				&& Arrays.asList(memberAttributeValues).contains(memberDn);
		}

		private void removeMember(final String memberDn)
		{
			_context.removeAttributeValue(_memberAttribute, memberDn);
		}

	}
}
