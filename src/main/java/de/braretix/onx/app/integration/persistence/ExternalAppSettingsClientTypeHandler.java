/*
 * Converts an external app's clients between a set and one text column, reading with
 * ExternalAppConfigClient.fromString and writing with ExternalAppConfigClient::toString.
 */
package de.braretix.onx.app.integration.persistence;

import com.ellebex.toro.mybatis.toolbox.type.StringBasedTypeHandler;

import de.braretix.onx.app.model.ExternalAppConfigClient;

import java.util.Set;

public class ExternalAppSettingsClientTypeHandler extends StringBasedTypeHandler<Set<ExternalAppConfigClient>> {
    public ExternalAppSettingsClientTypeHandler() {
        super(ExternalAppConfigClient::fromString, ExternalAppConfigClient::toString);
    }
}
