/*
 * Consumes records from the just.appConfig topic and turns each one into a save or delete call on
 * AppConfigService. The record key picks the kind: the external prefix, the plain app prefix, or
 * the fixed position-update key. Any other key is logged and dropped. JSON errors are logged and
 * not rethrown.
 */
package de.braretix.onx.app.kafka;

import de.braretix.onx.app.AppConfigService;
import de.braretix.onx.app.model.AppConfigPositionsDto;
import de.braretix.onx.app.model.AppId;
import de.braretix.onx.app.model.CoreAppConfigDto;
import de.braretix.onx.app.model.ExternalAppConfigDto;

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
public class KafkaAppConfigKafkaConsumer {
  /**
   * Ids from AppId.fromExternalAppId carry EXTERNAL_APP_PREFIX, and ids from fromCoreAppId carry
   * APP_PREFIX.
   */
  public static final String EXTERNAL_APP_PREFIX = "APP,EXTERNAL_";
  public static final String APP_PREFIX = "APP,";
  public static final String APP_POSITION_UPDATE_KEY = "APP_POSITION_UPDATE";

  /**
   * Unknown JSON fields are ignored rather than failing the whole record.
   */
  private static final JsonMapper JSON_MAPPER = JsonMapper.builder()
      .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
      .build();

  private static final Logger LOG = LoggerFactory.getLogger(KafkaAppConfigKafkaConsumer.class);

  private final AppConfigService _appConfigService;

  KafkaAppConfigKafkaConsumer(final AppConfigService appConfigService) {
    _appConfigService = appConfigService;
  }

  @KafkaListener(
      id = "just.toro.appConfigConsumer",
      topics = "just.appConfig",
      containerFactory = "appConfigListenerContainerFactory")
  public void listen(@Header(KafkaHeaders.RECEIVED_KEY) final String key,
      @Payload(required = false) final String json) {

    try {
      // External App
      if (key.startsWith(EXTERNAL_APP_PREFIX)) {
        if (json == null) {
          // A null payload marks a deletion, and the key itself, such as "APP,EXTERNAL_<uuid>", is
          // the id of the app to remove.
          _appConfigService.deleteExternalAppConfig(AppId.fromString(key));
        } else {
          // On save, the id comes from the JSON id field, not from the record key.
          _appConfigService.saveAppConfig(JSON_MAPPER.readValue(json, ExternalAppConfigDto.class));
        }
      }

      // Core App
      else if (key.startsWith(APP_PREFIX)) {
        if (json == null) {
          _appConfigService.deleteCoreAppConfig(AppId.fromString(key));
        } else {
          _appConfigService.saveAppConfig(JSON_MAPPER.readValue(json, CoreAppConfigDto.class));
        }
      }

      // Apps Positions, Global for Tenant
      else if (key.equals(APP_POSITION_UPDATE_KEY)) {
        _appConfigService
            .saveAppsPositions(JSON_MAPPER.readValue(json, AppConfigPositionsDto.class));
      }

      else {
        LOG.error("Skipping message because key: {} is not a valid AppId.", key);
      }
    } catch (final JacksonException e) {
      LOG.error("Failed to deserialize data to app config: {}", e.getLocalizedMessage());
    }
  }
}
