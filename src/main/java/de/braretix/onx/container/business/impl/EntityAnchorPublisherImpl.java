/*
 * Sends a Kafka record to the anchor topic for every entity and component whose content changed,
 * so that the anchors for that pair can be rebuilt. Guava event-bus subscriptions, which may run
 * concurrently, react to changes in descriptions, wikis, multi-wikis and raw editors, and entity
 * creation covers every component. As a version update process, it also re-sends every entity with
 * all components once. Without an injected producer, nothing is sent and the update's
 * preconditions fail.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.container.business.EntityAnchorPublisher;
import de.braretix.onx.container.business.events.EntityCreatedEvent;
import de.braretix.onx.container.business.events.EntityDescriptionUpdatedEvent;
import de.braretix.onx.container.business.events.EntityVersionPublishedEvent;
import de.braretix.onx.container.integration.persistence.EntityDAO;
import de.braretix.onx.container.shared.model.EntityAnchorComponent;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.events.RawEditorVersionCreatedEvent;
import de.braretix.onx.multiwiki.business.events.MultiWikiVersionCreatedEvent;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;
import de.braretix.onx.wikieditor.business.events.NewWikiVersionEvent;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy(false)
@ParametersAreNonnullByDefault
public class EntityAnchorPublisherImpl implements EntityAnchorPublisher, ServerEventHandler,
    JucoServerVersionUpdateProcessor
{
  /**
   * Topic that every record from this class is sent to.
   */
  static final String TOPIC = "just.entity.anchor";

  /**
   * Null when no producer bean is injected; in that case produce sends nothing and
   * preconditionsMet returns false.
   */
  @Nullable
  private final Producer<String, String> _producer;

  private final EntityDAO _entityDAO;

  @Autowired
  public EntityAnchorPublisherImpl(
      @Nullable @Qualifier("KAFKA_STRING_PRODUCER") final Producer<String, String> producer,
      final EntityDAO entityDAO)
  {
    _producer = producer;
    _entityDAO = entityDAO;
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onEntityDescriptionUpdated(final EntityDescriptionUpdatedEvent e)
  {
    produce(e.getEntity().getId(), EntityAnchorComponent.DESCRIPTION);
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onEntityCreated(final EntityCreatedEvent e)
  {
    // A new entity has no indexed anchors yet, so a record is sent for every anchor component.
    produce(e.getEntityId(), EntityAnchorComponent.values());
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onRawEditorVersionCreated(final RawEditorVersionCreatedEvent e)
  {
    // Assumes the parent id is an EntityId and the editor type maps to an anchor component.
    // Otherwise the cast throws ClassCastException and Guava's Optional.get throws
    // IllegalStateException.
    produce((EntityId) e.getParentId(), EntityAnchorComponent.fromComponentType(e.getEditorType()).get());
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onNewWikiVersion(final NewWikiVersionEvent e)
  {
    produce(e.getParentEntityId(), EntityAnchorComponent.WIKI_EDITOR);
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onMultiWikiVersionCreated(final MultiWikiVersionCreatedEvent e)
  {
    produce(e.getEntityId(), EntityAnchorComponent.MULTI_WIKI);
  }

  @Subscribe
  @AllowConcurrentEvents
  public void onEntityVersionPublished(final EntityVersionPublishedEvent e)
  {
    // A published entity version is indexed under the multi-wiki component, not the wiki editor.
    produce(e.getVersion().getEntityId(), EntityAnchorComponent.MULTI_WIKI);
  }

  /**
   * Sends one record per component, keyed as "<entity id> <component name>", for example "42
   * DESCRIPTION". The value is the constant "N/A", so only the key carries information. An empty
   * components array sends nothing. Sends are not awaited.
   */
  @VisibleForTesting
  void produce(final EntityId entityId, final EntityAnchorComponent... components)
  {
    if (_producer == null)
      return;

    for (final EntityAnchorComponent component : components)
    {
      final String key = entityId.getId() + " " + component.name();
      _producer.send(new ProducerRecord<>(TOPIC, key, "N/A"));
    }
  }

  @Override
  public JucoVersionUpdateProcess getProcessType()
  {
    return JucoVersionUpdateProcess.PUBLISH_ENTITY_ANCHORS;
  }

  @Override
  public boolean preconditionsMet()
  {
    return _producer != null;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour()
  {
    return UpdateBehaviour.onceOnMasterForVersion(this, "9.5.0");
  }

  @Override
  public void publishAllEntities()
  {
    // Streams every entity id from the DAO and sends one record per component for each, so the
    // volume is the entity count times the number of components.
    _entityDAO.forAllEntityIds(entityId -> produce(entityId, EntityAnchorComponent.values()));
  }

  @Override
  public void process()
  {
    publishAllEntities();
  }
}
