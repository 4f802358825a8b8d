/*
 * Declares the Kafka topics as NewTopic beans, each with a name, a partition count, replication
 * factor 1 and topic-level configs, and skips them all under the integration-test profile. Most
 * beans go through topicFactory, which gives one partition and a compacted configuration whose
 * tombstone retention and segment roll are both seven days. The rest set their own shape. The news
 * migration topic accepts 20 MiB messages to match the large producer. Tracking keeps data by size
 * rather than age, and notification push has five partitions with delete cleanup. Three topics
 * carry no configs, and the export topics keep data for 28 days.
 */
package de.braretix.onx.kafka.impl;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.admin.NewTopic;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@ParametersAreNonnullByDefault
@Profile("!integration-test")
public class KafkaTopicConfiguration {
  public static final String MIGRATION_ITEM_TOPIC = "just.migration.item";
  public static final String SEARCH_LTR_TRACKING_TOPIC = "just.search.ltr.tracking";
  /**
   * 7 × 24 × 60 × 60 × 1000 = 604800000 milliseconds.
   */
  private static final String SEVEN_DAYS_IN_MS = "604800000";

  /**
   * Compaction keeps the latest record per key. Delete markers survive for seven days, and
   * segments roll after seven days so older data becomes eligible for compaction.
   */
  private static final ImmutableMap<String, String> DEFAULT_TOPIC_CONFIG =
      ImmutableMap.of(
          "delete.retention.ms",
          SEVEN_DAYS_IN_MS,
          "segment.ms",
          SEVEN_DAYS_IN_MS,
          "cleanup.policy",
          "compact");

  @Nonnull
  private static NewTopic topicFactory(final String topicName) {
    return topicFactory(topicName, 1);
  }

  @Nonnull
  private static NewTopic topicFactory(final String topicName, final int partitions) {
    // Replication factor 1 keeps a single copy of each partition.
    final var topic = new NewTopic(topicName, partitions, (short) 1);
    return topic.configs(DEFAULT_TOPIC_CONFIG);
  }

  public @Bean @Nonnull NewTopic tenantsTopic() {
    return topicFactory(KafkaTopics.TENANTS);
  }

  public @Bean @Nonnull NewTopic tenantsMigrationTopic() {
    return topicFactory("just.toro.migration.tenants");
  }

  public @Bean @Nonnull NewTopic newsMigrationTopic() {
    final var topic = new NewTopic("just.toro.migration.news", 1, (short) 1);
    // Built without topicFactory, so only max.message.bytes is set (20971520 bytes) and the
    // broker's default cleanup applies.
    final var chunkingConfig = ImmutableMap.of("max.message.bytes", KafkaConfiguration.MAX_MESSAGE_SIZE_20_MB);
    return topic.configs(chunkingConfig);
  }

  public @Bean @Nonnull NewTopic taskAssignmentTopic() {
    return topicFactory("just.tasks.assignments");
  }

  public @Bean
  @Nonnull NewTopic taskCompletionsTopic() {
    return topicFactory("just.tasks.completions");
  }

  public @Bean
  @Nonnull NewTopic taskListsTopic() {
    return topicFactory("just.tasks.lists");
  }

  public @Bean @Nonnull NewTopic personsTopic() {
    return topicFactory("just.persons");
  }

  public @Bean @Nonnull NewTopic personsExternalIdTopic() {
    return topicFactory("just.persons.externalId");
  }

  public @Bean @Nonnull NewTopic personsProfileAttributesTopic() {
    return topicFactory("just.persons.profileAttributes");
  }

  public @Bean @Nonnull NewTopic personsProfileAttributesConfigTopic() {
    return topicFactory("just.persons.profileAttributesConfig");
  }

  public @Bean @Nonnull NewTopic personsTenantIdsTopic() {
    return topicFactory("just.persons.tenantIds");
  }

  public @Bean @Nonnull NewTopic itemActionsTopic() {
    return topicFactory("just.item.actions");
  }

  public @Bean @Nonnull NewTopic itemsTopic() {
    return topicFactory("just.items");
  }

  public @Bean @Nonnull NewTopic searchIndexParentsTopic() {
    return topicFactory("just.search.index.parents");
  }

  public @Bean @Nonnull NewTopic searchIndexSubscribersTopic() {
    return topicFactory("just.search.index.subscribers");
  }

  public @Bean @Nonnull NewTopic searchIndexVisibilitiesTopic() {
    return topicFactory("just.search.index.visibilities");
  }

  public @Bean @Nonnull NewTopic migrationDocumentsTopic() {
    return topicFactory("just.migration.documents");
  }

  public @Bean @Nonnull NewTopic trackingTopic() {
    final NewTopic topic = new NewTopic("tracking", 1, (short) 1);
    // retention.ms -1 removes the age limit. Each partition is trimmed once it exceeds 2147483648
    // bytes (2 GiB), and segments roll at 209715200 bytes (200 MiB).
    final var topicConfig =
        ImmutableMap.of(
            "retention.ms", "-1", "retention.bytes", "2147483648", "segment.bytes", "209715200");
    return topic.configs(topicConfig);
  }

  public @Bean @Nonnull NewTopic notificationPushTopic() {
    // Five partitions, and delete cleanup instead of compaction.
    final NewTopic topic = new NewTopic("just.notification.push", 5, (short) 1);
    final var topicConfig =
        ImmutableMap.of(
            "delete.retention.ms",
            SEVEN_DAYS_IN_MS,
            "segment.ms",
            SEVEN_DAYS_IN_MS,
            "cleanup.policy",
            "delete");
    return topic.configs(topicConfig);
  }

  public @Bean @Nonnull NewTopic entityAnchorTopic() {
    // No configs, so the broker's defaults decide cleanup and retention for this topic and the
    // next two.
    return new NewTopic("just.entity.anchor", 1, (short) 1);
  }

  public @Bean @Nonnull NewTopic changeVersionTopic() {
    return new NewTopic("just.change.version", 1, (short) 1);
  }

  public @Bean @Nonnull NewTopic rolesTopic() {
    return new NewTopic("just.roles", 1, (short) 1);
  }

  public @Bean @Nonnull NewTopic memberRoleUpdatesTopic() {
    // NewTopic.configs replaces the map rather than merging it, so the compacted defaults from
    // topicFactory are dropped here.
    return topicFactory("just.export.memberRoleUpdates").configs(configForJustExportTopics());
  }

  public @Bean @Nonnull NewTopic memberGroupUpdatesTopic() {
    return topicFactory("just.export.memberGroupUpdates").configs(configForJustExportTopics());
  }

  public @Bean @Nonnull NewTopic migrationItemTopic() {
    // Again replaces the compacted defaults, here with seven-day delete cleanup.
    return topicFactory(MIGRATION_ITEM_TOPIC)
        .configs(
            ImmutableMap.of(
                "delete.retention.ms",
                SEVEN_DAYS_IN_MS,
                "segment.ms",
                SEVEN_DAYS_IN_MS,
                "cleanup.policy",
                "delete"));
  }

  @Nonnull
  private Map<String, String> configForJustExportTopics() {
    // 604800000 × 4 = 2419200000 ms, which is 28 days; the product is computed as a long.
    final var oneMonthInMs = String.valueOf(Long.parseLong(SEVEN_DAYS_IN_MS) * 4);
    return ImmutableMap.of(
        "delete.retention.ms",
        oneMonthInMs,
        "segment.ms",
        oneMonthInMs,
        "cleanup.policy",
        "delete");
  }
}
