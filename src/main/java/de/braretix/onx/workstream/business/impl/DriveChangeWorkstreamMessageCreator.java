/*
 * Applies the triggers of one drive change record to the workstream: new file versions become
 * DriveDocumentNewVersion messages, and deleted files lose their drive messages. The record's item
 * id picks the visitor path. A workstream message id resolves to that message's origin, an entity
 * id is used directly when its type needs no release process, and any other id does nothing.
 * processTrigger then walks every trigger. Each deletion returns a callback whose afterCommit step
 * is deferred through the Kafka consumer context.
 */
package de.braretix.onx.workstream.business.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import de.braretix.onx.authorization.business.EverythingAllowedAuthorizationCheckContextWithLocale;
import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.deletion.DeleteTransactionCallback;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.drive.business.model.DriveChangePurpose;
import de.braretix.onx.drive.business.model.DriveRestorePurpose;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.workstream.business.WorkstreamDataService;
import de.braretix.onx.workstream.business.WorkstreamService;
import de.braretix.onx.workstream.shared.model.DBWorkstreamMessage;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.model.messages.DriveDocumentNewVersion;

import java.util.Date;
import java.util.Optional;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractInstant;
import org.joda.time.format.ISODateTimeFormat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public class DriveChangeWorkstreamMessageCreator implements DefaultItemIdVisitor<Object> {
  private static final Logger LOGGER = LoggerFactory.getLogger(DriveChangeWorkstreamMessageCreator.class);
  /**
   * Changes with these purposes never produce new-version messages, and an absent purpose matches
   * neither.
   */
  private static final ImmutableSet<DriveChangePurpose> NO_ACTIVITY_PURPOSES =
      ImmutableSet.of(DriveChangePurpose.IMPORT, DriveRestorePurpose.RESTORE_ENTITY_VERSION);

  private final ArrayNode _triggers;
  private final Optional<PersonId> _ownerId;
  private final WorkstreamService _workstreamService;
  private final WorkstreamDataService _wsDataService;
  private final EntityConfigService _entityConfigService;
  private final EntityService _entityService;
  private final Optional<DriveChangePurpose> _changePurpose;
  private final Optional<DateTime> _changeDate;
  private final KafkaConsumerContext _kafkaConsumerContext;

  DriveChangeWorkstreamMessageCreator(ArrayNode triggers,
                                      Optional<PersonId> ownerId,
                                      Optional<DateTime> changeDate,
                                      Optional<DriveChangePurpose> purpose,
                                      WorkstreamService workstreamService,
                                      WorkstreamDataService wsDataService,
                                      EntityConfigService entityConfigService,
                                      EntityService entityService,
                                      KafkaConsumerContext kafkaConsumerContext) {
    _triggers = triggers;
    _ownerId = ownerId;
    _changePurpose = purpose;
    _workstreamService = workstreamService;
    _wsDataService = wsDataService;
    _entityConfigService = entityConfigService;
    _entityService = entityService;
    _changeDate = changeDate;
    _kafkaConsumerContext = kafkaConsumerContext;
  }

  /**
   * Item ids of other kinds have no drive activity to record.
   */
  @Override
  public Object visitDefault(ItemId itemId) {
    // nothing to do here
    return this;
  }

  @Override
  public Object visit(WorkstreamMessageId workstreamMessageId) {
    // Looks up the single message by id; a missing message, or one without an origin item, means
    // the record is ignored.
    final DBWorkstreamMessage wsMessage =
        _wsDataService.getEntries(ImmutableSet.of(workstreamMessageId)).get(workstreamMessageId);
    if (wsMessage != null && wsMessage.getOriginItemId() != null) {
      // Triggers are applied to the origin item, and with suppression on, versions below 2 of a
      // document are not announced.
      processTrigger(wsMessage.getOriginItemId(), true);
    }
    return this;
  }

  @Override
  public Object visit(EntityId entityId) {
    final DBEntity entity = _entityService.getById(entityId);
    // Entities that are gone, or whose type requires a release process, get no drive messages.
    if (entity != null && !_entityConfigService.releaseProcessMandatory(entity.getType())) {
      processTrigger(entityId, false);
    }
    return this;
  }

  private void processTrigger(ItemId itemId, boolean suppressFirstVersionMessage) {
    for (JsonNode triggerNode : _triggers) {
      JsonNode docIdNode = triggerNode.path("documentId");
      // Triggers without a documentId are logged and skipped, and the others in the array are
      // still handled.
      if (docIdNode.isMissingNode()) {
        LOGGER.warn("Received a trigger node without 'documentId': " + triggerNode.toString());
        continue;
      }
      DriveDocumentId documentId = new DriveDocumentId(docIdNode.asText());
      // A missing type reads as an empty string and, like any unknown type, falls to the default
      // branch.
      switch (triggerNode.path("type").asText()) {
        case "NEW_FILE":
          newFile(itemId, triggerNode, documentId, suppressFirstVersionMessage);
          break;
        case "DELETED_FILE":
          // delete workstream messages for the document because it has been deleted
          // in the drive
          ImmutableSet<WorkstreamMessageId> messageIds = _wsDataService.getMessagesForTypeAndSubject(
              ImmutableSet.of(WorkstreamMessageType.DRIVE_DOCUMENT_NEW_VERSION,
                  WorkstreamMessageType.DRIVE_DOCUMENT_COMMENT), ImmutableSet.of(documentId)).keySet();
          delete(messageIds);
          break;
        default:
          break;
      }
    }
  }

  @SuppressWarnings("OptionalUsedAsFieldOrParameterType")
  private void newFile(ItemId itemId, JsonNode triggerNode, DriveDocumentId documentId, boolean suppressFirstVersionMessage) {
    // asInt gives 0 when version is missing, so under suppression both 0 and 1 are dropped:
    // version 1 is skipped, and version 2 is processed.
    int version = triggerNode.path("version").asInt();
    if (NO_ACTIVITY_PURPOSES.contains(_changePurpose.orElse(null))
        || (suppressFirstVersionMessage && version < 2)) {
      // don't create workstream messages for certain change purposes
      return;
    }
    String name = triggerNode.path("name").asText();
    // Fetches all existing new-version rows for this document and exact version string, such as
    // "3", whatever their author or origin.
    ImmutableMap<WorkstreamMessageId, DBWorkstreamMessage> existingMessages = _wsDataService
        .getMessagesForTypeSubjectAndAttribute(WorkstreamMessageType.DRIVE_DOCUMENT_NEW_VERSION, documentId,
            "document_version", String.valueOf(version));

    // The trigger's own change date wins. Blank text is trimmed to empty and turned into null, so
    // the record-level date is used instead. A non-blank value that is not in ISO format makes
    // parseDateTime throw.
    @SuppressWarnings("ConstantConditions")
    Date changeDate = Optional.ofNullable(triggerNode.get("changeDate")).map(JsonNode::asText)
        .map(String::trim)
        .map(Strings::emptyToNull)
        .map(ISODateTimeFormat.dateTimeParser().withOffsetParsed()::parseDateTime)
        .map(AbstractInstant::toDate)
        .orElseGet(() -> _changeDate.map(AbstractInstant::toDate).orElse(null));
    // In the same way, a trigger owner overrides the record owner.
    PersonId ownerId = Optional.ofNullable(triggerNode.get("ownerId"))
        .map(JsonNode::asLong)
        .map(PersonId::valueOf)
        .orElseGet(() -> _ownerId.orElse(null));
    // Without both an owner and a date no message can be built, so the trigger is dropped after a
    // warning.
    if (ownerId == null || changeDate == null) {
      LOGGER.warn("no ownerId or changeDate for drive change trigger {}", triggerNode);
      return;
    }
    // An exact copy matches author, origin, both dates and document name, so reprocessing the same
    // record leaves one row instead of adding another.
    Optional<WorkstreamMessageId> exactCopy = existingMessages.values()
        .stream()
        .filter(existing -> Objects.equal(existing.getAuthorId(), ownerId.asProfileId())
            && Objects.equal(existing.getOriginItemId(), itemId)
            && Objects.equal(existing.getCreateDate(), changeDate)
            && Objects.equal(existing.getModifyDate(), changeDate)
            && Objects.equal(existing.getAttribute("document_name"), name))
        .map(DBWorkstreamMessage::getId)
        .findFirst();
    if (exactCopy.isPresent()) {
      // Keeps the first exact copy and removes its duplicates: with rows A and B for version 3
      // where A matches, only B is deleted and nothing is added.
      delete(Sets.filter(existingMessages.keySet(), id -> !exactCopy.get().equals(id)));
    } else {
      // Otherwise every stale row for this version is replaced by a single new message.
      delete(existingMessages.keySet());
      DriveDocumentNewVersion documentNew =
          new DriveDocumentNewVersion(ownerId, itemId, documentId, name, version, changeDate);
      _workstreamService.addMessageToStream(documentNew, EverythingAllowedAuthorizationCheckContextWithLocale.EN);
    }
  }

  /**
   * delete drive snippets
   *
   * @param toDelete messages to delete
   */
  private void delete(Set<WorkstreamMessageId> toDelete) {
    // Returning early on an empty set skips the data service call and registers no callback.
    if (toDelete.isEmpty()) {
      return;
    }
    final DeleteTransactionCallback callback = _wsDataService.deleteEntriesByIds(toDelete);
    // The callback's after-commit step is handed to the consumer context's afterCommit hook, which
    // ties it to that context's commit.
    _kafkaConsumerContext.afterCommit(callback::afterCommit);
  }
}
