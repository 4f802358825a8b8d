/*
 * Runs a full export of all member groups: it pauses both update consumers and commits what they
 * hold, loads every entity of the exporters' types together with its members, splits them by type
 * and hands each type's entities to every exporter. Types are processed one after another, while
 * the exporters for a type run in parallel. The consumers are resumed in a finally block, so they
 * restart even when the export throws.
 */
package de.braretix.onx.export.ldap.business;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;

import de.braretix.onx.container.business.EntityMemberService;
import de.braretix.onx.container.business.EntityReadDataService;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberWithPerson;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.db.DBEntity;

import java.util.List;
import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MemberGroupExportService
{
	private final EntityService _entityService;

	private final EntityReadDataService _entityReadDataService;

	private final EntityMemberService _entityMemberService;

	private final MemberRoleExportUpdateConsumer _memberRoleExportUpdateConsumer;

	private final MemberGroupExportUpdateConsumer _memberGroupExportUpdateConsumer;

	private final List<LDAPMemberGroupExporter> _exporters;

	public MemberGroupExportService(
		final EntityService entityService,
		final EntityReadDataService entityReadDataService,
		final EntityMemberService entityMemberService,
		final MemberRoleExportUpdateConsumer memberRoleExportUpdateConsumer,
		final MemberGroupExportUpdateConsumer memberGroupExportUpdateConsumer,
		final List<LDAPMemberGroupExporter> exporters)
	{
		_entityService = entityService;
		_entityReadDataService = entityReadDataService;
		_entityMemberService = entityMemberService;
		_memberRoleExportUpdateConsumer = memberRoleExportUpdateConsumer;
		_memberGroupExportUpdateConsumer = memberGroupExportUpdateConsumer;
		_exporters = exporters;
	}

	public void triggerFullMemberGroupExport()
	{
		// Pause the update consumers and commit their pending updates; the full export
		// below propagates the complete member groups
		_memberRoleExportUpdateConsumer.pause();
		_memberGroupExportUpdateConsumer.pause();
		try
		{

		_memberGroupExportUpdateConsumer.commitAll();
		_memberRoleExportUpdateConsumer.commitAll();

		// Captured on the calling thread, because parallelStream runs work on common ForkJoinPool
		// threads whose context class loader may differ.
		final ClassLoader classLoader = getClass().getClassLoader();

		// Several exporters sharing one type collapse to a single entry here, but all of them are
		// still called for it.
		final ImmutableSet<EntityType> entityTypes = _exporters.stream()
			.map(LDAPMemberGroupExporter::getHandledEntityType)
			.collect(ImmutableSet.toImmutableSet());

		// A type with no entities gets no key, so its exporters are not called at all.
		final ImmutableSetMultimap<EntityType, EntityId> entityIdsByTypes =
			_entityReadDataService.getIdsByTypes(entityTypes);

		final ImmutableSet<EntityId> entityIds = ImmutableSet.copyOf(entityIdsByTypes.values());

		final ImmutableListMultimap<EntityId, EntityMemberWithPerson> entityMembersByEntityIds =
			_entityMemberService.getEntityMembersByEntityIds(entityIds);

		final Map<EntityId, DBEntity> entities = _entityService.getByIds(entityIds);

		entityIdsByTypes.keySet().forEach(entityType ->
		{
			final ImmutableListMultimap.Builder<DBEntity, EntityMemberWithPerson> memberRolesBuilder =
				ImmutableListMultimap.builder();

			// Filtered views restricted to the ids of this type; entities without members get no
			// entry in the builder.
			final Map<EntityId, DBEntity> entitiesForType = Maps.filterKeys(entities, entityIdsByTypes.get(entityType)::contains);
			final ListMultimap<EntityId, EntityMemberWithPerson> membersForType =
				Multimaps.filterKeys(entityMembersByEntityIds, entityIdsByTypes.get(entityType)::contains);
			membersForType.entries().forEach(entry -> memberRolesBuilder.put(entitiesForType.get(entry.getKey()), entry.getValue()));

			final ImmutableListMultimap<DBEntity, EntityMemberWithPerson> entitiesAndMembersForType =
				memberRolesBuilder.build();

			// Each exporter returns at once for a type it does not handle, so only the matching
			// ones do work.
			_exporters.parallelStream().forEach(exporter ->
			{
				// Set the ClassLoader of the current thread to have access to classes available for
				// this instance
				Thread.currentThread().setContextClassLoader(classLoader);

				exporter.fullMemberGroupExport(entityType, entitiesAndMembersForType);
			});
		});

		}
		finally
		{
		// Runs whether or not the export threw, so events are processed again afterwards.
		_memberRoleExportUpdateConsumer.resume();
		_memberGroupExportUpdateConsumer.resume();
		}
	}

}
