/*
 * Consumes task assignment records from a Kafka topic and turns each usable one into a
 * notification event on the event bus. The batch method parses each record's key and JSON value
 * and hands them, with the record timestamp, to the per-record method. That method accepts only
 * task ids as keys, drops records older than seven days and reads the assignor and assignee
 * fields. The last step loads the task and picks a recommendation event or a plain assignment
 * event by whether its attachment URL parses to an entity link.
 */
package de.braretix.onx.tasks.business.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.server.util.TokenUtilServer;
import de.braretix.onx.common.shared.util.EntityLinkUtil;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.tasks.business.TaskService;
import de.braretix.onx.tasks.business.events.RecommendationTaskAssignedEvent;
import de.braretix.onx.tasks.business.events.TaskAssignedEvent;
import de.braretix.onx.tasks.business.model.TaskBO;
import de.braretix.onx.tasks.shared.model.TaskId;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.joda.time.DateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class TaskAssignmentNotificationCreator extends AbstractKafkaConsumer<String, String> {
    /**
     * Records whose Kafka timestamp lies more than this many days before now are skipped, so old
     * records read again send no notifications.
     */
    private static final int MAX_DAYS_TO_PROCESS = 7;

    private static final Logger LOGGER = LoggerFactory.getLogger(TaskAssignmentNotificationCreator.class);

    private final TaskService _taskService;

    private final JCEventBus _eventBus;

    @Autowired
    public TaskAssignmentNotificationCreator(TransactionHelper transactionHelper,
                                             KafkaConfigurationProvider kafkaConfigurationProvider,
                                             TaskService taskService,
                                             JCEventBus eventBus) {

        // The first string names the string consumer configuration, and the last names the
        // assignments topic passed to the superclass.
        super(kafkaConfigurationProvider.stringConsumer("just.toro.TaskAssignmentNotificationCreator"),
              transactionHelper,
              "just.tasks.assignments");
        _taskService = taskService;
        _eventBus = eventBus;
    }

    @Override
    protected Logger getLog() {
        return LOGGER;
    }

    @Override
    protected void process(ConsumerRecords<String, String> records, KafkaConsumerContext context) {
        // Records without a key, or whose value parseJson returns as null, are skipped one by one;
        // the rest of the batch still runs.
        for (ConsumerRecord<String, String> record : records) {
            LOGGER.info("consuming record: {}", record);
            String key = record.key();
            JsonNode json = parseJson(record.value());
            if (key != null && json != null) {
                // The record timestamp, in epoch milliseconds, becomes the creation time checked
                // against the age limit.
                process(key, json, new DateTime(record.timestamp()));
            }

        }
    }

    @VisibleForTesting
    void process(String taskId, JsonNode assignment, DateTime createdAt) {
        ItemId parsedId = ItemId.parseSafe(taskId);
        // parseSafe yields null for an unparseable key, and an id of another ItemId subtype is
        // also rejected, so only task keys go on.
        if (parsedId == null || !(parsedId instanceof TaskId)) {

            LOGGER.warn("The Id received from Kafka is not a TaskId: {}", taskId);
            return;
        }
        // Next, a record created more than MAX_DAYS_TO_PROCESS days ago returns with no effect: a
        // timestamp eight days old is dropped, one six days old goes on.
        TaskId parsedTaskId = (TaskId) parsedId;

        // TODO we could check if the task is created later than the assignment and skip in this, but we also would
        // have to check if the assignment removes the assignee.

        if (createdAt.isBefore(DateTime.now().minusDays(MAX_DAYS_TO_PROCESS))) {
            // skip old assignments.
            return;
        }

        // A missing assignor field reaches PersonId.parse as null; a null parse result makes the
        // record logged and dropped.
        PersonId assignor = PersonId.parse(parseString(assignment, "assignor").orNull());
        if (assignor == null) {
            LOGGER.warn("Missing assignor field in json {}", assignment);
            return;
        }
        PersonId assignee = PersonId.parse(parseString(assignment, "assignee").orNull());
        // A missing assignee, or someone assigning a task to themselves, leaves no one else to
        // notify, so no event is posted.
        if (assignee == null || assignee.equals(assignor)) {
            // no one to notify.
            return;
        }

        process(parsedTaskId, assignor, assignee);
    }

    private void process(TaskId taskId, PersonId assignor, PersonId assignee) {
        // Looks the task up through a one-element batch; a task absent from the returned map ends
        // processing with no event.
        TaskBO taskBO = _taskService.getTasks(ImmutableSet.of(taskId)).get(taskId);
        if (taskBO == null) {
            return;
        }

        String attachmentUrl = taskBO.getAttachmentUrl();
        // Only a non-empty attachment URL goes to EntityLinkUtil; a null parse result, like an
        // empty URL, leads to the plain TaskAssignedEvent below.
        EntityId recommendation = StringUtil.isEmpty(attachmentUrl)
                ? null
                : EntityLinkUtil.parseEntityLink(attachmentUrl, TokenUtilServer.INSTANCE);
        if (recommendation != null) {
            // send a special type of assign event if this is a recommendation task.
            _eventBus.post(new RecommendationTaskAssignedEvent(taskId,
                                                               assignor,
                                                               assignee,
                                                               recommendation,
                                                               taskBO.getDescription()));
        } else {
            // Plain assignments carry the task name, whereas the recommendation event carries the
            // description.
            _eventBus.post(new TaskAssignedEvent(taskId, taskBO.getName(), assignor, assignee));
        }
    }
}
