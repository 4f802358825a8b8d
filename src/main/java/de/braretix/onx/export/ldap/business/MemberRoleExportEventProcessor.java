/*
 * Listens on the Guava event bus for member role changes. For each role that differs between the
 * old and new set, it publishes one producer message tagged with the person and the entity.
 */
package de.braretix.onx.export.ldap.business;

import com.google.common.collect.Sets;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.container.business.events.EntityMemberRolesChangedEvent;
import de.braretix.onx.container.shared.model.EntityMemberRole;
import de.braretix.onx.export.ldap.model.MemberRoleUpdateAction;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Turns role changes of entity members into member role updates: each role the person gained is
 * published as ADD, each role the person lost as REMOVE.
 */
@ParametersAreNonnullByDefault
public class MemberRoleExportEventProcessor implements ServerEventHandler
{

	/**
	 * The only collaborator; every publish goes through it.
	 */
	final MemberRoleExportUpdateProducer _producer;

	public MemberRoleExportEventProcessor(final MemberRoleExportUpdateProducer producer)
	{
		this._producer = producer;
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onEntityMemberRolesChanged(final EntityMemberRolesChangedEvent e)
	{
		// Example: old roles {A, B} and new roles {B, C} publish ADD C and then REMOVE A. The
		// unchanged B is not published, and equal sets publish nothing. All adds go out before any
		// removes.
		for (final EntityMemberRole added : Sets.difference(e.getNewRoles(), e.getOldRoles()))
		{
			_producer.publish(e.getPersonId(), e.getEntityId(), added, MemberRoleUpdateAction.ADD);
		}
		for (final EntityMemberRole removed : Sets.difference(e.getOldRoles(), e.getNewRoles()))
		{
			_producer.publish(e.getPersonId(), e.getEntityId(), removed, MemberRoleUpdateAction.REMOVE);
		}
	}
}
