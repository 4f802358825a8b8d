/*
 * Publishes a task list's executor and member person ids as a JSON record to a Kafka topic, keyed
 * by the list id. publish builds an object holding the executor id as a string and an array of
 * distinct numeric person ids from the roles, then sends it asynchronously, with logErrorCallback
 * logging a failed delivery. When no producer bean is injected, publishing does nothing.
 */
package de.braretix.onx.tasks.business.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.LongNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.google.common.collect.FluentIterable;

import de.braretix.onx.tasks.business.model.TaskListPublishingModel;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class TaskListPublisher {
    private static final String TASK_LIST_DATA_TOPIC = "just.tasks.lists";

    private static final Logger LOG = LoggerFactory.getLogger(TaskListPublisher.class);

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private final Producer<String, String> _kafkaProducer;

    @Autowired
    public TaskListPublisher(@Nullable @Qualifier("KAFKA_STRING_PRODUCER") Producer<String, String> kafkaStringProducer) {
        _kafkaProducer = kafkaStringProducer;
    }

    /**
     * Kafka calls this once per send; exception is null on success, and metadata may be absent on
     * failure, so the topic name falls back to the constant.
     */
    private void logErrorCallback(@Nullable RecordMetadata metadata, Exception exception) {
        if (exception != null) {
            LOG.error("Could not publish task list to topic "
                    + (metadata != null ? metadata.topic() : TASK_LIST_DATA_TOPIC), exception);
        }
    }

    public void publish(TaskListPublishingModel model) {
        if (_kafkaProducer == null) {
            return;
        }
        try {
            ObjectNode jsonNode = OBJECT_MAPPER.createObjectNode();
            // The executor id is written as a string while role person ids below are numbers,
            // giving for example {"executor":"7","roles":[7,12]}.
            jsonNode.set("executor", TextNode.valueOf(String.valueOf(model.getExecutor().getId())));
            // toSet drops repeated person ids, so two roles of one person give a single array
            // entry.
            jsonNode.set("roles", OBJECT_MAPPER.createArrayNode().addAll(FluentIterable.from(model.getRoles())
                    .transform(role -> LongNode.valueOf(role.getPersonId().getId())).toSet()));

            _kafkaProducer.send(new ProducerRecord<>(TASK_LIST_DATA_TOPIC,
                            model.getId().asString(),
                            OBJECT_MAPPER.writeValueAsString(jsonNode)),
                    this::logErrorCallback);
        } catch (JsonProcessingException ex) {
            // Serialising the tree failed: nothing is sent and the error is only logged, so
            // callers never see it.
            LOG.error(ex.getMessage(), ex);
        }
    }
}
