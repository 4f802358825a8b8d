/*
 * App identifier held as a string, with factories that build core ids as "APP," plus name and
 * tenant, and external ids as "APP,EXTERNAL_" plus a random UUID. These are the formats the Kafka
 * consumer routes on.
 */
package de.braretix.onx.ada.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.braretix.onx.appswitcher.shared.model.AppId;
import de.braretix.onx.common.shared.model.StringId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.permission.client.model.CoreApp;

import java.util.Locale;
import java.util.UUID;

import org.apache.commons.lang3.EnumUtils;

public class AdaAppId extends StringId {

    public AdaAppId(final @JsonProperty(value = "id", required = true) String id) {
        super(id);
    }

    public static AdaAppId fromString(final String appId) {
        return new AdaAppId(appId);
    }

    public static AdaAppId fromCoreAppId(final String coreAppId, final TenantId tenantId) {
        // The name is checked case-insensitively against the CoreApp constant names, but the id
        // keeps the caller's casing. For example, "Foo" with tenant id "t1" gives "APP,Foo_t1"
        // when FOO is a constant.
        if (!EnumUtils.isValidEnum(CoreApp.class, coreAppId.toUpperCase(Locale.ENGLISH))) {
            throw new IllegalArgumentException(coreAppId + " is not a CoreApp");
        }

        return new AdaAppId("APP," + coreAppId + "_" + tenantId.getId());
    }

    public static AdaAppId fromExternalAppId(final String appId) {
        if (EnumUtils.isValidEnum(CoreApp.class, appId.toUpperCase(Locale.ENGLISH))) {
            throw new IllegalArgumentException(appId + " is a CoreApp");
        }

        // The given name only feeds the check above. The id itself is a fresh random UUID, so
        // every call returns a different id.
        return new AdaAppId("APP,EXTERNAL_" + UUID.randomUUID());
    }

    public AppId toAppId() {
        return new AppId(getId());
    }

}
