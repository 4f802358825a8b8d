/*
 * Reads every stored news zoom setting and republishes each tenant's cover, with its sections and
 * their channels, as one JSON message on a Kafka topic. migrateNewsCovers loops over the settings
 * and hands each one to migrateNewsCover inside its own transaction. migrateNewsCover loads the
 * tenant's sections and channel links, replaces old channel ids with migrated ones, builds the DTO
 * tree and passes it to publishToKafka. Channels must be migrated before this runs, or the tenant
 * is skipped.
 */
package de.braretix.onx.news.migration.newscover;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.NewsChannelId;
import de.braretix.onx.news.migration.NewsMigrationDAO;
import de.braretix.onx.newszoom.integration.persistence.NewsZoomSettingsDAO;
import de.braretix.onx.newszoom.integration.persistence.model.NewsZoomSection;
import de.braretix.onx.newszoom.shared.model.OpenOn;
import de.braretix.onx.newszoom.shared.model.SectionId;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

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
public class NewsCoverMigrationService {

  private static final Logger LOG = LoggerFactory.getLogger(NewsCoverMigrationService.class);
  /**
   * The trailing comma is part of the prefix, so an id reads as this prefix directly followed by
   * the section id's string form.
   */
  private static final String NEWS_COVER_SECTION = "NEWS_COVER_SECTION,";
  /**
   * A section named exactly this is sent with SNOWBALL_DEFAULT_TITLE instead, and any other name
   * passes unchanged.
   */
  private static final String TORO_DEFAULT_TITLE = "TEMP-SECTION_DEFAULT-NAME";
  private static final String SNOWBALL_DEFAULT_TITLE = "DEFAULT_TITLE";

  /**
   * Nullable; migrateNewsCovers and publishToKafka both return early without sending when it is
   * null.
   */
  private final Producer<String, String> _producer;
  private final NewsMigrationDAO _newsMigrationDAO;
  private final NewsZoomSettingsDAO _newsZoomSettingsDAO;
  private final TransactionHelper _transactionHelper;

  @Autowired
  public NewsCoverMigrationService(
      @Nullable @Qualifier("KAFKA_LARGE_STRING_PRODUCER") Producer<String, String> producer,
      NewsMigrationDAO newsMigrationDAO,
      NewsZoomSettingsDAO newsZoomSettingsDAO,
      TransactionHelper transactionHelper) {
    _producer = producer;
    _newsMigrationDAO = newsMigrationDAO;
    _newsZoomSettingsDAO = newsZoomSettingsDAO;
    _transactionHelper = transactionHelper;
  }

  public void migrateNewsCovers() {
    LOG.info("News cover migration started");

    if (_producer == null) {
      LOG.warn(
          "Abort "
              + "migrateNewsCovers"
              + " because _producer is null!");
      return;
    }

    Set<NewsZoomSettingsMigration> newsZoomSettings = _newsMigrationDAO.getAllNewsZoomSettings();
    for (NewsZoomSettingsMigration newsZoomSetting : newsZoomSettings) {
      // Each setting runs in its own transaction, so work for one tenant is not bundled with
      // another's.
      _transactionHelper.doInTransactionWithoutResult(t -> migrateNewsCover(newsZoomSetting));
    }

    // The count is the number of settings read, including tenants that were skipped for unmigrated
    // channels.
    LOG.info("News cover migration finished. {} news covers migrated", newsZoomSettings.size());
  }

  private void migrateNewsCover(NewsZoomSettingsMigration newsZoomSettings) {
    ImmutableList<NewsZoomSection> sections =
        _newsZoomSettingsDAO.getNewsZoomSections(newsZoomSettings.getTenantId());
    ImmutableSetMultimap<SectionId, ItemId> sectionChannels =
        _newsZoomSettingsDAO.getChannelsForSections(
            sections.stream().map(NewsZoomSection::getSectionId).collect(Collectors.toSet()));
    // Loaded once per tenant; maps old channel item ids to migrated ids, and a channel missing
    // from the map gives a null channel id below.
    Map<ItemId, ItemId> migratedChannels = _newsMigrationDAO.getAllMigratedItems("CHANNEL,%");
    Set<NewsCoverSectionChannelKafkaDto> sectionChannelDtos =
        sectionChannels.entries().stream()
            .filter(cs -> cs.getValue().getType() == ItemType.ENTITY)
            .map(
                cs ->
                    new NewsCoverSectionChannelKafkaDto(
                        NEWS_COVER_SECTION + cs.getKey(),
                        (NewsChannelId) migratedChannels.get(cs.getValue())))
            .collect(Collectors.toSet());
    // Any null channel id aborts the whole tenant before anything is published, so a tenant is
    // never sent with only part of its channels.
    if (sectionChannelDtos.stream().anyMatch(sc -> sc.getChannelId() == null)) {
      LOG.error(
          "Skipping migration. Not all channels for tenant "
              + newsZoomSettings.getTenantId()
              + " have been migrated. Please migrate all channels first");
      return;
    }

    // Each section picks its channels by comparing prefixed ids, so a section with no ENTITY
    // channels gets an empty set.
    Set<NewsCoverSectionKafkaDto> sectionDtos =
        sections.stream()
            .map(
                s ->
                    new NewsCoverSectionKafkaDto(
                        NEWS_COVER_SECTION + s.getSectionId(),
                        s.getName().equals(TORO_DEFAULT_TITLE) ? SNOWBALL_DEFAULT_TITLE : s.getName(),
                        s.getOrder(),
                        s.isShowOnlyPinned(),
                        sectionChannelDtos.stream()
                            .filter(
                                sc -> sc.getSectionId().equals(NEWS_COVER_SECTION + s.getSectionId()))
                            .collect(Collectors.toSet())))
            .collect(Collectors.toSet());

    // openOnStart is true only for OpenOn.LOGIN. cycleDelay is the cycle time only when automatic
    // cycling is on, so a 30 second setting with cycling off becomes 0.
    NewsCoverKafkaDto newsCoverDto =
        new NewsCoverKafkaDto(
            newsZoomSettings.getTenantId().asString(),
            newsZoomSettings.getOpenOn() == OpenOn.LOGIN,
            newsZoomSettings.isCycleAutomatically() ? newsZoomSettings.getCycleTimeInSeconds() : 0,
            sectionDtos);

    publishToKafka(newsCoverDto);
  }

  /**
   * Repeats the null check so the method still stays quiet when it is reached without
   * migrateNewsCovers' early return.
   */
  private void publishToKafka(NewsCoverKafkaDto newsCoverKafkaDto) {
    if (_producer == null) {
      LOG.warn(
          "Abort "
              + "publishToKafka"
              + " because _producer is null!");
      return;
    }
    String tenantId = newsCoverKafkaDto.getTenantId();
    // The tenant id string is the record key and the JSON text is the value, so all messages for
    // one tenant share a key.
    _producer.send(
        new ProducerRecord<>(
            "just.toro.migration.news", tenantId, newsCoverKafkaDto.toTopicJson()));
  }
}
