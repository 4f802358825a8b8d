/*
 * Consumes tenant records from a Kafka topic and applies them to the local tenant data, one record
 * at a time within each polled batch. The record key is parsed as the tenant ID; a null value
 * deletes the tenant and its entity link, while a JSON value is read into a model and used to
 * upsert the tenant, its per-app theme colors and its invitation code. Records whose model carries
 * no theme are skipped, and failures to parse key or value are logged and skipped so the rest of
 * the batch still runs.
 */
package de.braretix.onx.tenant.integration.kafka.impl;

import com.fasterxml.jackson.core.JsonProcessingException;

import de.braretix.onx.common.deletion.DeletionService;
import de.braretix.onx.common.rest.JucoObjectMapper;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.tenant.integration.kafka.model.TenantKafkaModel;
import de.braretix.onx.tenantdesign.ThemeService;
import de.braretix.onx.tenantinvitation.business.impl.TenantInvitationService;

import java.util.NoSuchElementException;

import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * Tenant Kafka Consumer.
 */
@Service
@Lazy(false)
@ParametersAreNonnullByDefault
public class TenantConsumerImpl extends AbstractKafkaConsumer<String, String> {

    /**
     * Topic name passed to the base consumer's constructor below.
     */
    private static final String TENANTS_TOPIC = "just.tenants";
    private static final Logger LOG = LoggerFactory.getLogger(TenantConsumerImpl.class);

    private final TenantService _tenantService;
    private final ThemeService _themeService;
    private final TenantInvitationService _tenantInvitationService;
    private final JucoObjectMapper _jucoObjectMapper;
    private final DeletionService _deletionService;

    @Autowired
    public TenantConsumerImpl(KafkaConfigurationProvider configProvider,
                              TransactionHelper transactionHelper,
                              TenantService tenantService,
                              ThemeService themeService,
                              TenantInvitationService tenantInvitationService,
                              JucoObjectMapper jucoObjectMapper,
                              DeletionService deletionService) {
        // The base consumer gets a string consumer built by the configuration provider under this
        // consumer name, the transaction helper and the topic; polling and transaction handling
        // are left to it.
        super(configProvider.stringConsumer("just.toro.TenantConsumer"), transactionHelper, TENANTS_TOPIC);
        _tenantService = tenantService;
        _themeService = themeService;
        _tenantInvitationService = tenantInvitationService;
        _jucoObjectMapper = jucoObjectMapper;
        _deletionService = deletionService;
    }

    @Override
    protected Logger getLog() {
        return LOG;
    }

    @Override
    protected void process(ConsumerRecords<String, String> records, KafkaConsumerContext context) {
        // Each record has its own try block, so a failure in one record is logged and the loop
        // continues with the next.
        for (ConsumerRecord<String, String> record : records) {
            try {
                // parse returns an Optional; an empty result makes orElseThrow raise
                // NoSuchElementException, which lands in the key-parsing catch below together with
                // IdParseException.
                final TenantId tenantId = TenantId.parse(record.key()).orElseThrow();

                // A null value is a tombstone. The tenant is deleted first, then its entity-tenant
                // link, which is looked up separately. The loop then moves on to the next record
                // in this batch.
                if (record.value() == null) {

                    _tenantService.deleteTenant(tenantId);
                    _tenantService.getEntityIdForTenantId(tenantId).ifPresent(_tenantService::deleteEntityTenant);

                    continue;
                }
                final TenantKafkaModel tenantKafkaModel = _jucoObjectMapper.readValue(record.value(), TenantKafkaModel.class);
                // A model without a theme is treated as an outdated format and skipped, since the
                // logo ID for the upsert is read from the theme.
                if (tenantKafkaModel.getTheme() != null) {

                    // The tenant row is written first, then the colors and invitation code for the
                    // same tenant ID.
                    _tenantService.createOrUpdateTenant(tenantId, tenantKafkaModel.getName(), tenantKafkaModel.getTheme().getLogoId(), tenantKafkaModel.getDeeplKey());
                    // One theme attribute upsert per entry of the color map, keyed by core app; an
                    // empty map writes no colors.
                    tenantKafkaModel.getTenantColors().forEach((coreApp, hexCode) ->
                            _themeService.upsertTenantThemeAttribute(tenantId, coreApp, hexCode));

                    String invitationCode = tenantKafkaModel.getInvitationCode();
                    _tenantInvitationService.setTenantInvitationCode(invitationCode, tenantId);
                } else {
                    LOG.info(String.format("Skipping record. Outdated version of TenantKafkaModel. %s", record.key()));
                    continue;
                }
            } catch (IllegalArgumentException e) {
                LOG.warn(String.format("Skipping record. You are trying to delete a tenant through kafka. This is not yet implemented. %s", record.key()), e);
            } catch (JsonProcessingException e) {
                // JSON parsing happens before any write for the record, so a record caught here
                // leaves the tenant unchanged.
                LOG.warn(String.format("Skipping record. Could not parse record value to TenantKafkaModel. %s", record.key()), e);
            } catch (NoSuchElementException | IdParseException e) {
                LOG.warn(String.format("Skipping record. Could not parse record key to TenantId. %s", record.key()), e);
            }
        }
    }
}
