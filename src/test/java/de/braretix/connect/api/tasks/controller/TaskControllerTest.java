/*
 * Drives the task REST API over HTTP as three users of one tenant. The owner creates a list,
 * shares it with WRITE to the editor, adds a task and assigns it to the editor, and the editor
 * completes it. The test then checks the filtered task list, a 403 for the stranger's read and for
 * the editor's delete, and waits for a TASK_ASSIGNED record on the Kafka "notifications" topic.
 * The consumer is subscribed and assigned before any task call, because it only reads records
 * written after it starts. call wraps send and asserts the expected status.
 */
package de.braretix.connect.api.tasks.controller;

import static org.awaitility.Awaitility.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.TestUsers;
import de.braretix.ToroApplication;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.AppConfig;
import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.business.configfile.model.InitialVisibility;
import de.braretix.permission.client.model.Role;

import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Task lists and tasks, as members of a shared list and as a stranger to it;
 * the assignment, published by the program, becomes a notification for the assignee.
 */
@SpringBootTest(classes = {ToroApplication.class, TestUsers.class}, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class TaskControllerTest {

    // Creates the three users, builds the server's URLs and sends every HTTP request.
    @Autowired
    private TestUsers _users;

    // Used only by offerTheTasksApp, to add the tasks app and make it visible.
    @Autowired
    private AppConfigService _appConfigService;

    // Broker addresses for the consumer that reads the notifications topic.
    @Value("${kafka.bootstrapServers}")
    private String _bootstrapServers;

    @Test
    void sharedListTaskIsAssignedCompletedAndNotified() throws Exception {
        // Runs before the first task call, so the tasks app is configured and visible when the
        // users first request it.
        offerTheTasksApp();
        final TestUsers.TestUser owner = _users.create();
        // Editor and stranger share the owner's tenant, so the stranger's 403 comes from the
        // list's permissions alone.
        final TestUsers.TestUser editor = _users.createIn(owner.tenantId());
        final TestUsers.TestUser stranger = _users.createIn(owner.tenantId());
        // A fresh random group id has no committed offsets, so with auto.offset.reset "latest" the
        // consumer starts at the end of the topic and sees only new records.
        try (KafkaConsumer<String, String> notifications = new KafkaConsumer<>(Map.of("bootstrap.servers", _bootstrapServers,
                "group.id", UUID.randomUUID().toString(), "auto.offset.reset", "latest"), new StringDeserializer(), new StringDeserializer())) {
            notifications.subscribe(List.of("notifications"));
            // Polling drives the group join; waiting for a non-empty assignment fixes the starting
            // position before the task is assigned, so the notification cannot land before it and
            // be skipped.
            await().atMost(Duration.ofSeconds(30)).until(() -> {
                notifications.poll(Duration.ofMillis(200));
                return !notifications.assignment().isEmpty();
            });

            // The POST answers the id as a JSON string; stripping the quotes leaves the bare id
            // used in the later paths.
            final String list = call(owner, "POST", "/task_app/lists", "{\"name\":\"Groceries\"}", 200).replace("\"", "");
            // The owner may share the list once the permission service has read that both are
            // members of one tenant (just.persons.tenantIds).
            await().atMost(Duration.ofSeconds(30)).until(() -> send(owner, "PUT", "/task_app/lists/" + list,
                "{\"name\":\"Groceries\",\"permissions\":{\"" + editor.profileId() + "\":\"WRITE\"}}").statusCode() == 200);
            // The editor sees the list in his own overview only after the share.
            assertTrue(call(editor, "GET", "/task_app/lists", null, 200).contains("\"name\":\"Groceries\""));
            // "Milk" does not start with "{", so send posts it as text/plain.
            final String task = call(owner, "POST", "/task_app/tasks/" + list, "Milk", 200);
            // The lazy ".*?" stops at the first "id":"TASK,…" value and the whole body is replaced
            // by it, e.g. {"id":"TASK,abc","name":"Milk"} becomes TASK,abc. If nothing matches,
            // the body stays unchanged and later paths fail.
            final String taskId = task.replaceAll(".*?\"id\":\"(TASK,[^\"]+)\".*", "$1");
            // This assignment is what the TASK_ASSIGNED notification awaited at the end must
            // report.
            call(owner, "POST", "/task_app/tasks/" + taskId + "/assignee", editor.profileId().toString(), 200);
            // The editor's WRITE permission is what lets him change the status.
            call(editor, "PUT", "/task_app/tasks/" + taskId + "/status/COMPLETED", null, 200);

            final String tasks = call(editor, "GET", "/task_app/tasks/filter/" + list + "?statusFilter=COMPLETED", null, 200);
            // Both substring checks depend on the field order and on compact JSON without
            // whitespace.
            assertTrue(tasks.contains("\"name\":\"Milk\",\"status\":\"COMPLETED\""), tasks);
            assertTrue(tasks.contains("\"assignee\":{\"id\":\"" + editor.profileId() + "\""), tasks);
            // The stranger belongs to the tenant but holds no permission on the list.
            call(stranger, "GET", "/task_app/lists/" + list, null, 403);
            // WRITE allows editing the list but not deleting it.
            call(editor, "DELETE", "/task_app/lists/" + list, null, 403);

            // Collects across polls, so a record from an earlier poll still counts.
            final List<String> received = new ArrayList<>();
            await().atMost(Duration.ofSeconds(90)).until(() -> {
                for (ConsumerRecord<String, String> record : notifications.poll(Duration.ofMillis(500))) {
                    received.add(record.value());
                }
                // A record matches only if it names this task's id and TASK_ASSIGNED, so other
                // records on the shared topic are ignored.
                return received.stream().anyMatch(n -> n.contains(taskId) && n.contains("TASK_ASSIGNED"));
            });
        }
    }

    /**
     * A new installation offers no tasks app (the setup leaves it out): the installation's app
     * configuration gets it, shown to everybody, as the app switcher's administration keeps it.
     */
    private void offerTheTasksApp() {
        // setAllAppConfigs replaces the whole list, so the existing entries are written back
        // together with the added one.
        final ImmutableList<AppConfig> apps = _appConfigService.getAllAppConfigs();
        // Adding only when missing keeps repeated runs from creating a duplicate entry.
        if (apps.stream().noneMatch(app -> app.getAppId().equals(CoreApp.TASKS.getAppId()))) {
            _appConfigService.setAllAppConfigs(ImmutableList.<AppConfig>builder().addAll(apps)
                .add(new AppConfig(CoreApp.TASKS.getAppId(), "Tasks", null, null, null, null, null)).build());
        }
        // Copies the Role.ALL row, read with a null tenant, into a mutable map, so the other apps'
        // visibilities survive when the map is written back under the same role and tenant.
        final Map<AppId, InitialVisibility> visible = new HashMap<>(_appConfigService.getInitialAppVisibilityConfigsByTenant(null).row(Role.ALL));
        visible.put(CoreApp.TASKS.getAppId(), InitialVisibility.VISIBLE);
        _appConfigService.setInitialAppVisibilityConfigsForRoleAndTenant(Role.ALL, null, ImmutableMap.copyOf(visible));
    }

    // Asserts the status and returns the body; the failure message carries method, path and body.
    private String call(final TestUsers.TestUser user, final String method, final String path, final String body,
            final int status) throws Exception {
        final HttpResponse<String> response = send(user, method, path, body);
        assertEquals(status, response.statusCode(), method + " " + path + ": " + response.body());
        return response.body();
    }

    // Does not check the status, so the await loop above can retry until it sees 200.
    private HttpResponse<String> send(final TestUsers.TestUser user, final String method, final String path, final String body)
            throws Exception {
        // Only bodies starting with "{" are sent as JSON; "Milk" or a profile id go as text/plain,
        // and a null body sends none.
        return _users.send(HttpRequest.newBuilder(URI.create(_users.url("/api/v1" + path)))
            .header("Authorization", user.authorization())
            .header("Content-Type", body != null && body.startsWith("{") ? "application/json" : "text/plain")
            .method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body)));
    }
}
