/*
 * Drives the news migration and its undo over Kafka and the document store. startMigration runs
 * the channel, post and news cover migrations in that fixed order and then sends an end marker to
 * NEWS_MIGRATION_TOPIC. resetMigration reads the recorded channel and post mappings, points drive
 * documents back from each migrated id to its origin id, republishes every pair to
 * MIGRATION_ITEM_TOPIC and finally deletes those mapping records. The Kafka producer is optional:
 * when it is absent, reset and the end marker are skipped with a warning.
 */
package de.braretix.onx.news.migration;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.integration.persistence.DriveDocumentItemDAO;
import de.braretix.onx.migration.integration.persistence.MigratedItemDAO;
import de.braretix.onx.news.migration.channel.ChannelMigrationService;
import de.braretix.onx.news.migration.newscover.NewsCoverMigrationService;
import de.braretix.onx.news.migration.post.PostMigrationService;

import java.util.Map;

import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class SnowballMigrationService {

  public static final String MIGRATION_ITEM_TOPIC = "just.migration.item";
  public static final String NEWS_MIGRATION_TOPIC = "just.toro.migration.news";
  /**
   * Used as the record key of the end marker; that record carries a null value.
   */
  private static final String MIGRATION_END = "MIGRATION_END";

  /**
   * The trailing comma is part of the prefix, so appending "%" gives patterns such as "POST,%" for
   * getAllMigratedItems.
   */
  private static final String POST = "POST,";
  private static final String CHANNEL = "CHANNEL,";
  private static final Logger LOG = LoggerFactory.getLogger(SnowballMigrationService.class);

  private final Producer<String, String> _producer;
  private final DriveDocumentItemDAO _documentDAO;
  private final MigratedItemDAO _migratedItemDAO;
  private final NewsMigrationDAO _newsMigrationDAO;
  private final ChannelMigrationService _channelMigrationService;
  private final PostMigrationService _postMigrationService;
  private final NewsCoverMigrationService _newsCoverMigrationService;

  @Autowired
  public SnowballMigrationService(@Nullable @Qualifier("KAFKA_LARGE_STRING_PRODUCER") Producer<String, String> producer,
                                  DriveDocumentItemDAO documentDAO,
                                  MigratedItemDAO migratedItemDAO, NewsMigrationDAO newsMigrationDAO,
                                  ChannelMigrationService channelMigrationService, PostMigrationService postMigrationService,
                                  NewsCoverMigrationService newsCoverMigrationService) {
    _producer = producer;
    _documentDAO = documentDAO;
    _migratedItemDAO = migratedItemDAO;
    _newsMigrationDAO = newsMigrationDAO;
    _channelMigrationService = channelMigrationService;
    _postMigrationService = postMigrationService;
    _newsCoverMigrationService = newsCoverMigrationService;
  }

  public void startMigration() {
    _channelMigrationService.migrateChannels();
    _postMigrationService.migratePosts();
    _newsCoverMigrationService.migrateNewsCovers();
    // The end marker is sent only after all three migrations return; an exception in any of them
    // skips it.
    publishEndOfMigration();
  }

  public void resetMigration() {
    // Checked up front so that no document is reparented when the matching Kafka records could not
    // be sent.
    if (_producer == null) {
      LOG.warn("Abort resetMigration because _producer is null!");
      return;
    }
    final Map<ItemId, ItemId> migratedChannels = _newsMigrationDAO.getAllMigratedItems(CHANNEL + "%");

    migratedChannels.forEach((entityId, channelId) -> {
      // Called with the migrated channel id and its origin id, so the documents' parent is
      // switched between the two before the pair is published.
      _documentDAO.updateParentId(channelId, entityId);
      // The record key is the migrated id and the value is the origin id; the helper's parameter
      // names speak of posts but it serves channels too.
      publishToMigrationItemKafka(channelId.asString(), entityId.asString());
    });

    final Map<ItemId, ItemId> migratedPosts = _newsMigrationDAO.getAllMigratedItems(POST + "%");

    migratedPosts.forEach((workstreamMessageId, postId) -> {
      _documentDAO.updateParentId(postId, workstreamMessageId);
      publishToMigrationItemKafka(postId.asString(), workstreamMessageId.asString());
    });

    // Deletion comes after all reparenting and publishing, so the mappings are still stored if an
    // earlier step throws.
    final int deletedCount = _migratedItemDAO.deleteAllChannelsAndPosts();
    LOG.info("Successfully deleted {} channels and posts from migrated_items", deletedCount);
  }

  private void publishToMigrationItemKafka(String postId, String workstreamMessageId) {
    // Returns silently here, unlike the public methods, which log a warning first.
    if (_producer == null) {
      return;
    }

    _producer.send(new ProducerRecord<>(MIGRATION_ITEM_TOPIC, postId, workstreamMessageId));
  }

  public void publishEndOfMigration() {
    if (_producer == null) {
      LOG.warn("Abort publishEndOfMigration because _producer is null!");
      return;
    }

    _producer.send(new ProducerRecord<>(NEWS_MIGRATION_TOPIC, MIGRATION_END, null));
  }
}
