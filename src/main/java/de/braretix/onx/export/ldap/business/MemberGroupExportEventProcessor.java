/*
 * Turns container events into member group updates through the producer: archiving an entity
 * version publishes ARCHIVE for its entity, and a name change publishes UPDATE.
 * AllowConcurrentEvents lets Guava's EventBus call these handlers from several threads at once, so
 * the producer must accept concurrent publish calls.
 */
package de.braretix.onx.export.ldap.business;

import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.container.business.events.EntityNameUpdatedEvent;
import de.braretix.onx.container.business.events.EntityVersionArchivedEvent;
import de.braretix.onx.export.ldap.model.MemberGroupUpdateAction;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class MemberGroupExportEventProcessor implements ServerEventHandler
{

	final MemberGroupExportUpdateProducer _producer;

	public MemberGroupExportEventProcessor(final MemberGroupExportUpdateProducer producer)
	{
		this._producer = producer;
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onEntityVersionArchived(final EntityVersionArchivedEvent e)
	{
		_producer.publish(e.getVersion().getEntityId(), MemberGroupUpdateAction.ARCHIVE);
	}

	@Subscribe
	@AllowConcurrentEvents
	public void onEntityNameUpdatedEvent(final EntityNameUpdatedEvent e)
	{
		_producer.publish(e.getEntityId(), MemberGroupUpdateAction.UPDATE);
	}
}
