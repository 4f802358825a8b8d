/*
 * Produces CSV export data in two shapes: a plain entity list taken straight from the DAO, and
 * per-person rows held as string maps. Both member exports run their authorization check first and
 * then pass person ids to getPersonRows, which loads persons, external ids and profile-read rights
 * in batches and builds the person columns. The entity member export adds the same entity columns
 * to every row, plus each member's status and roles. Every column value goes through put, so null
 * or blank values never appear as keys.
 */
package de.braretix.onx.container.business.csvexport;

import com.google.common.base.Joiner;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.ServerLocalizedMessages;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticEntityAction;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.integration.persistence.EntityDataExportDAO;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.MyMemberStatus;
import de.braretix.onx.container.shared.model.MyMemberStatus.PublicEventStatus;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.server.model.export.EntityExportData;
import de.braretix.onx.migration.integration.persistence.PersonImportMappingDAO;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Builds the rows of the entity and member CSV exports. A member row maps
 * {@link EntityDataExportService.ExportColumnKeys} names to values; empty values are left out.
 * Email and external id are only given for persons whose profile the caller may read.
 */
@Service
@ParametersAreNonnullByDefault
public class EntityDataExportServiceImpl implements EntityDataExportService {

	/**
	 * skipNulls drops a role whose name maps to null, where join would otherwise throw a
	 * NullPointerException; two roles named A and B give "A,B".
	 */
	private static final Joiner COMMA_JOINER = Joiner.on(',').skipNulls();

	@Autowired
	private EntityDataExportDAO _entityDataExportDAO;

	/**
	 * This bean is optional. When it is absent, getPersonRows uses an empty map, so rows of
	 * readable persons simply have no external id column.
	 */
	@Autowired(required = false)
	private PersonImportMappingDAO _personImportMappingDAO;

	@Autowired
	@Lazy
	private EntityService _entityService;

	@Autowired
	@Lazy
	private EntityMemberService _entityMemberService;

	@Autowired
	@Lazy
	private PersonService _personService;

	@Autowired
	private I18nService _i18nService;

	@Override
	@Nonnull
	public List<EntityExportData> getEntityExportData(@Nullable final Date startDate, @Nullable final Date endDate) {
		return _entityDataExportDAO.getEntityExportData(startDate, endDate);
	}

	@Override
	@Nonnull
	public ImmutableSet<ImmutableMap<String, String>> getEntityMemberExportData(final EntityId entityId,
			final AuthorizationContext authorizationContext) {
		// The export right is checked before the entity or any member is loaded, so a refused
		// caller causes no reads.
		authorizationContext.check(entityId, StaticEntityAction.ENTITY_EXPORT_MEMBERS);
		final DBEntity entity = _entityService.getByIdNotNull(entityId);
		final String locale = authorizationContext.getLocale();
		final DateFormatter dateFormatter = _i18nService.dateFormatter(locale);

		final ImmutableMap.Builder<PersonId, EntityMemberWithPerson> members = ImmutableMap.builder();
		for (final EntityMemberWithPerson member : _entityMemberService.getEntityMembersByEntityId(entityId)) {
			members.put(member.getPersonId(), member);
		}
		// buildKeepingLast keeps the later entry for a person listed twice by the member service;
		// plain build() would throw IllegalArgumentException on the duplicate key.
		final ImmutableMap<PersonId, EntityMemberWithPerson> memberMap = members.buildKeepingLast();

		final ImmutableSet.Builder<ImmutableMap<String, String>> result = ImmutableSet.builder();
		// getPersonRows keys its map by exactly these person ids, so the lookup below never
		// misses, and rows follow the members' first-appearance order.
		for (final Map.Entry<PersonId, ImmutableMap<String, String>> row : getPersonRows(memberMap.keySet(),
				authorizationContext).entrySet()) {
			final EntityMemberWithPerson member = memberMap.get(row.getKey());
			final ImmutableMap.Builder<String, String> rowBuilder = ImmutableMap.builder();
			// Person columns go in first, then entity and membership columns. The builder rejects
			// a repeated key at build(), so the two groups must use distinct column names.
			rowBuilder.putAll(row.getValue());
			put(rowBuilder, ExportColumnKeys.ENTITY_NAME, entity.getName());
			// The entity columns repeat unchanged in every row. A missing start, end or time zone
			// leaves that column out, and dates are formatted for the caller's locale.
			if (entity.getStartAt() != null) {
				put(rowBuilder, ExportColumnKeys.ENTITY_START_TIME, dateFormatter.formatDateTime(entity.getStartAt()));
			}
			if (entity.getEndAt() != null) {
				put(rowBuilder, ExportColumnKeys.ENTITY_END_TIME, dateFormatter.formatDateTime(entity.getEndAt()));
			}
			if (entity.getTimeZone() != null) {
				put(rowBuilder, ExportColumnKeys.ENTITY_TIMEZONE, entity.getTimeZone().getDisplayString());
			}
			// The second constructor argument is false here, while getMyMemberStatus in
			// EntityServiceImpl passes isEntityClosed. A null event status means no status column.
			final PublicEventStatus eventStatus = new MyMemberStatus(member.getRoles(), false).getEventStatus();
			if (eventStatus != null) {
				put(rowBuilder, ExportColumnKeys.MEMBER_STATUS, eventStatus.name());
			}
			put(rowBuilder, ExportColumnKeys.MEMBER_ROLES, COMMA_JOINER.join(
					FluentIterable.from(member.getRoles()).transform(EntityMemberRole.TO_NAME_FUNCTION)));
			// Each row carries its own person id, so no two rows are equal and the set never
			// merges members.
			result.add(rowBuilder.build());
		}
		return result.build();
	}

	@Override
	@Nonnull
	public ImmutableSet<ImmutableMap<String, String>> getPlatformMembersExportData(
			final AuthorizationCheckContextWithUserId context) {
		context.check(StaticAction.ADMIN_CSV_EXPORT);
		// copyOf removes any repeated ids while keeping the service's order.
		final ImmutableSet<PersonId> personIds = ImmutableSet.copyOf(
				_personService.getAllPersonIds(false, 0, Integer.MAX_VALUE));
		// Only the row maps are returned; each still names its person through the person id
		// column.
		return ImmutableSet.copyOf(getPersonRows(personIds, context).values());
	}

	/**
	 * One row per person id, in the order of the given ids. Every row holds the person id.
	 */
	@Nonnull
	private ImmutableMap<PersonId, ImmutableMap<String, String>> getPersonRows(final ImmutableSet<PersonId> personIds,
			final AuthorizationCheckContextWithUserId context) {
		// With no ids, no messages, rights or persons are loaded.
		if (personIds.isEmpty()) {
			return ImmutableMap.of();
		}
		final ServerLocalizedMessages localizedMessages = _i18nService.getLocalizedMessages(context.getLocale());
		// Each id is wrapped in a ProfileReadRole. filterRoles keeps the roles the caller holds,
		// and those are mapped back to person ids; for example, ids {1, 2} with only 1 readable
		// give visible {1}.
		final ImmutableSet<PersonId> visible = FluentIterable.from(context.filterRoles(
				FluentIterable.from(personIds).transform(ProfileReadRole::of).toSet()))
				.transform(ProfileId.TO_PERSON_ID).toSet();
		// An id with no loaded person still gets a row, but without name, title or active columns.
		final Map<PersonId, DBPerson> persons = _personService.getPersonsByIds(personIds);
		final Map<PersonId, String> externalIds = _personImportMappingDAO != null
				? _personImportMappingDAO.getExternalIds(personIds) : ImmutableMap.<PersonId, String>of();
		// For persons not in visible, this localized text fills both the external id and email
		// columns, so those columns are masked rather than left out.
		final String secret = localizedMessages.basicConstants().secretItem();

		final ImmutableMap.Builder<PersonId, ImmutableMap<String, String>> rows = ImmutableMap.builder();
		for (final PersonId personId : personIds) {
			final ImmutableMap.Builder<String, String> row = ImmutableMap.builder();
			put(row, ExportColumnKeys.PERSON_ID, personId.toString());
			final DBPerson person = persons.get(personId);
			// A readable person's external id may be missing from the map, in which case put drops
			// the column.
			if (visible.contains(personId)) {
				put(row, ExportColumnKeys.PERSON_EXTERNAL_ID, externalIds.get(personId));
				if (person != null) {
					put(row, ExportColumnKeys.PERSON_EMAIL, person.getEmail());
				}
			} else {
				put(row, ExportColumnKeys.PERSON_EXTERNAL_ID, secret);
				put(row, ExportColumnKeys.PERSON_EMAIL, secret);
			}
			if (person != null) {
				put(row, ExportColumnKeys.PERSON_FULL_NAME, person.getFullName());
				put(row, ExportColumnKeys.PERSON_TITLE, person.getTitle());
				put(row, ExportColumnKeys.PERSON_ADDITIONAL_TITLE, person.getAdditionalTitle());
				put(row, ExportColumnKeys.PERSON_FIRST_NAME, person.getFirstName());
				put(row, ExportColumnKeys.PERSON_LAST_NAME, person.getLastName());
				// The active flag becomes the localized yes or no text, so the value depends on
				// the caller's locale.
				put(row, ExportColumnKeys.PERSON_IS_ACTIVE, person.isActive()
						? localizedMessages.csvExportConstants().profileActiveYes()
						: localizedMessages.csvExportConstants().profileActiveNo());
			}
			rows.put(personId, row.build());
		}
		return rows.build();
	}

	private static void put(final ImmutableMap.Builder<String, String> row, final ExportColumnKeys key,
			@Nullable final String value) {
		// The null test runs first, so isBlank only ever sees a real string; a value such as "  "
		// is dropped just like null.
		if (value != null && !StringUtil.isBlank(value)) {
			// The enum constant name, not a translated header, is the map key.
			row.put(key.name(), value);
		}
	}
}
