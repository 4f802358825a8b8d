/*
 * String identifier of an app, with factories that build the two id shapes the Kafka consumer
 * routes on: core ids "APP,<name>_<tenant id>" and external ids "APP,EXTERNAL_<random UUID>".
 */
package de.braretix.onx.app.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.app.kafka.KafkaAppConfigKafkaConsumer;
import de.braretix.onx.common.shared.model.StringId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.permission.client.model.CoreApp;

import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.EnumUtils;

public class AppId extends StringId {
  public AppId(@JsonProperty(value = "id", required = true) final String id) {
    super(id);
  }

  /**
   * Wraps any string without checks, such as a record key.
   */
  public static AppId fromString(final String appId) {
    return new AppId(appId);
  }

  public static AppId fromCoreAppId(final String coreAppId, final TenantId tenantId) {
    // Uppercasing with Locale.ENGLISH keeps the check independent of the default locale. The built
    // id keeps the caller's original casing.
    if (!EnumUtils.isValidEnum(CoreApp.class, coreAppId.toUpperCase(Locale.ENGLISH))) {
      throw new IllegalArgumentException(coreAppId + " is not a CoreApp");
    } else {
      return new AppId(KafkaAppConfigKafkaConsumer.APP_PREFIX + coreAppId
          + "_" + tenantId.getId());
    }
  }

  public static AppId fromExternalAppId(final String appId) {
    if (EnumUtils.isValidEnum(CoreApp.class, appId.toUpperCase(Locale.ENGLISH))) {
      throw new IllegalArgumentException(appId + " is a CoreApp");
    } else {
      // appId is only checked and never stored, so each call returns a new random id.
      return new AppId(KafkaAppConfigKafkaConsumer.EXTERNAL_APP_PREFIX + UUID.randomUUID());
    }
  }
}
