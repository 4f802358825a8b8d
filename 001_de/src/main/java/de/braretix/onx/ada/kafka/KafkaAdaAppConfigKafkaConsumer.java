/*
 * Receives app configuration records from the Kafka topic "just.appConfig" and routes each one to
 * AdaAppConfigService by its record key. Keys with the external prefix or the core prefix carry a
 * single app's configuration. A present JSON value is deserialized into the matching DTO and
 * saved, and a null value deletes that app, using the key itself as the id. A fixed key carries a
 * tenant's app positions, and records with malformed JSON are logged and dropped.
 */
package de.braretix.onx.ada.kafka;

import de.braretix.onx.ada.AdaAppConfigService;
import de.braretix.onx.ada.model.AdaAppConfigPositionsDto;
import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.ada.model.AdaCoreAppConfigDto;
import de.braretix.onx.ada.model.AdaExternalAppConfigDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.kafka.annotation.KafkaListener;
import org.springframework.kafka.support.KafkaHeaders;
import org.springframework.messaging.handler.annotation.Header;
import org.springframework.messaging.handler.annotation.Payload;
import org.springframework.stereotype.Component;

import tools.jackson.core.JacksonException;
import tools.jackson.databind.DeserializationFeature;
import tools.jackson.databind.json.JsonMapper;

@Component
public class KafkaAdaAppConfigKafkaConsumer {

    /**
     * This prefix also starts with APP_PREFIX, so listen must test it first; otherwise a key such
     * as "APP,EXTERNAL_x" would be treated as a core app.
     */
    public static final String EXTERNAL_APP_PREFIX = "APP,EXTERNAL_";
    public static final String APP_PREFIX = "APP,";
    public static final String APP_POSITION_UPDATE_KEY = "APP_POSITION_UPDATE";

    /**
     * One mapper serves every record, and unknown JSON properties are ignored so producers can add
     * fields without breaking deserialization here.
     */
    private static final JsonMapper JSON_MAPPER = JsonMapper.builder()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .build();

    private static final Logger LOG = LoggerFactory.getLogger(KafkaAdaAppConfigKafkaConsumer.class);

    private final AdaAppConfigService _adaAppConfigService;

    KafkaAdaAppConfigKafkaConsumer(final AdaAppConfigService adaAppConfigService) {
        _adaAppConfigService = adaAppConfigService;
    }

    @KafkaListener(id = "just.toro.appConfigConsumer", topics = "just.appConfig", containerFactory = "adaAppConfigListenerContainerFactory")
    public void listen(@Header(KafkaHeaders.RECEIVED_KEY) final String key,
            @Payload(required = false) final String json) {
        try {
            if (key.startsWith(EXTERNAL_APP_PREFIX)) {
                // A null payload is a Kafka tombstone, which required = false lets through, and it
                // triggers deletion rather than saving.
                if (json == null) {
                    // For single-app records the key string is the app id, so it becomes the
                    // AdaAppId directly.
                    _adaAppConfigService.deleteExternalAppConfig(AdaAppId.fromString(key));
                } else {
                    _adaAppConfigService.saveAppConfig(JSON_MAPPER.readValue(json, AdaExternalAppConfigDto.class));
                }
            } else if (key.startsWith(APP_PREFIX)) {
                if (json == null) {
                    _adaAppConfigService.deleteCoreAppConfig(AdaAppId.fromString(key));
                } else {
                    _adaAppConfigService.saveAppConfig(JSON_MAPPER.readValue(json, AdaCoreAppConfigDto.class));
                }
            } else if (key.equals(APP_POSITION_UPDATE_KEY)) {
                // Positions for a whole tenant arrive in one message under this fixed key rather
                // than under per-app keys.
                _adaAppConfigService.saveAppsPositions(JSON_MAPPER.readValue(json, AdaAppConfigPositionsDto.class));
            } else {
                LOG.error("Skipping message because key: {} is not a valid AppId.", key);
            }
        } catch (final JacksonException e) {
            LOG.error("Failed to deserialize data to app config: {}", e.getLocalizedMessage());
        }
    }

}
