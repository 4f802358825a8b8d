/*
 * Keeps local tenant data in step with a stream of string-keyed Kafka records. The base consumer
 * class hands batches to process, which handles records one at a time. Each key is parsed into a
 * TenantId. A null value deletes that tenant. Any other value is read as JSON into
 * TenantKafkaModel and split across the tenant, invitation and tracking services. A record whose
 * key or value cannot be parsed is logged and skipped, so the rest of the batch still runs.
 */
package de.braretix.onx.tenant.integration.kafka.impl;

import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.kafka.model.TenantKafkaModel;
import de.braretix.onx.tenantinvitation.business.impl.TenantInvitationService;
import de.braretix.onx.tracking.TrackingService;

import java.util.NoSuchElementException;
import java.util.Optional;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

import tools.jackson.core.JacksonException;
import tools.jackson.databind.json.JsonMapper;

@Service
@Lazy(value = false)
public class TenantConsumerImpl extends AbstractKafkaConsumer<String, String> {

  private static final Logger LOG = LoggerFactory.getLogger(TenantConsumerImpl.class);

  private final TenantService _tenantService;
  private final TenantInvitationService _tenantInvitationService;
  private final TrackingService _trackingService;
  private final JsonMapper _jsonMapper;

  @Autowired
  public TenantConsumerImpl(
    final KafkaConfigurationProvider configProvider,
    final TransactionHelper transactionHelper,
    final TenantService tenantService,
    final TenantInvitationService tenantInvitationService,
    final TrackingService trackingService,
    final JsonMapper jsonMapper) {
      super(
        configProvider.stringConsumer("just.toro.TenantConsumer"),
        transactionHelper,
        "just.tenants");
      _tenantService = tenantService;
      _tenantInvitationService = tenantInvitationService;
      _trackingService = trackingService;
      _jsonMapper = jsonMapper;
  }

  @Override
  protected Logger getLog() {
    return LOG;
  }

  @Override
  protected void process(final ConsumerRecords<String, String> records, final KafkaConsumerContext context) {
    for (ConsumerRecord<String, String> record : records) {
      try {
        // An empty parse result makes orElseThrow raise NoSuchElementException, and a malformed
        // key raises IdParseException; the catch below handles both, so the record is skipped.
        final TenantId tenantId = TenantId.parse(record.key()).orElseThrow();

        // a null value is a tombstone and marks the tenant as deleted
        if (record.value() == null) {
          // deleteTenant returns a callback that is not run here; its afterCommit and the success
          // log are deferred to the hook registered with context.afterCommit.
          var deletionCallback = _tenantService.deleteTenant(tenantId);
          context.afterCommit(() -> {
            deletionCallback.afterCommit();
            LOG.info("Tenant '{}' successfully deleted.", record.key());
          });
        } else {
          TenantKafkaModel tenantKafkaModel =
            _jsonMapper.readValue(record.value(), TenantKafkaModel.class);

          // A missing settings object counts as disabled: null settings give false, while
          // {"enabled":true} gives true.
          boolean msTeamsEnabled = Optional.ofNullable(tenantKafkaModel.msTeamsSettings())
            .map(TenantKafkaModel.MsTeamsSettingsKafkaModel::enabled)
            .orElse(false);

          _tenantService.createOrUpdateTenant(
            tenantId,
            tenantKafkaModel.name(),
            tenantKafkaModel.subdomain(),
            tenantKafkaModel.theme().logoId(),
            tenantKafkaModel.theme().globalHighlightColor(),
            tenantKafkaModel.deeplKey(),
            msTeamsEnabled);

          TenantKafkaModel.InvitationKafkaModel invitation = tenantKafkaModel.invitation();
          // Each record states the full invitation state, so an absent invitation removes any
          // stored one rather than leaving it unchanged.
          if (invitation != null) {
            _tenantInvitationService.upsertTenantInvitation(invitation.toTenantInvitation(tenantId));
          } else {
            _tenantInvitationService.deleteTenantInvitation(tenantId);
          }

          TenantKafkaModel.TrackingSettingsKafkaModel trackingSettings = tenantKafkaModel.trackingSettings();
          // Absent tracking settings are forwarded as null instead of being skipped, so every
          // record restates them.
          if (trackingSettings != null) {
            _trackingService.setTrackingSettingsUnauthorized(tenantId, trackingSettings.toTrackingSettings());
          } else {
            _trackingService.setTrackingSettingsUnauthorized(tenantId, null);
          }
        }
      } catch (JacksonException e) {
        // Only JSON read failures are caught here; exceptions thrown by the services are not
        // caught in this method.
        LOG.warn(String.format("Skipping record. Could not parse record value to TenantKafkaModel. %s", record), e);
      } catch (NoSuchElementException | IdParseException e) {
        LOG.warn(String.format("Skipping record. Could not parse record key to TenantId. %s", record), e);
      }
    }
  }
}
