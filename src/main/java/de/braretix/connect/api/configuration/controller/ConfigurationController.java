/*
 * Serves the GET configuration endpoint under the API root. It reads the injected settings and the
 * caller's authorization context, builds a conversation part and a drive part, and returns both
 * wrapped in one Configuration as the response body. Only the chat flag depends on the caller's
 * permissions; the participant limit and upload size come from settings alone.
 */
package de.braretix.connect.api.configuration.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.connect.api.configuration.model.Configuration;
import de.braretix.connect.api.configuration.model.DriveConfiguration;
import org.springframework.util.unit.DataSize;
import de.braretix.connect.api.message.model.ConversationConfiguration;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.action.StaticAction;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@ParametersAreNonnullByDefault
@Api(tags = "Configuration")
@Controller
@RequestMapping("${api.root}/v1/config")
public class ConfigurationController {
    @Autowired
    private Settings _settings;


    @ApiOperation(value = "get current configuration", authorizations = {@Authorization(value = "oauth2")})
    @RequestMapping(value = "", method = RequestMethod.GET)
    public @Nonnull @ResponseBody Configuration getConfiguration(
            @AuthorizedContext AuthorizationContext authContext) {
        // The conversation part is the only one that needs the caller's context; the drive part is
        // derived from settings only.
        final ConversationConfiguration conversationConfig = getConversationConfig(authContext);
        final DriveConfiguration driveConfig = getDriveConfig();
        return new Configuration(conversationConfig, driveConfig);
    }

    private @Nonnull ConversationConfiguration getConversationConfig(final AuthorizationContext authContext) {
        // Chat counts as enabled only when the global setting is on and the caller may use
        // CONNECT_USE. With the setting off, the permission check is skipped by short-circuit
        // evaluation.
        final boolean isChatEnabled = _settings.isChatEnabled()
            && authContext.may(StaticAction.CONNECT_USE);
        return new ConversationConfiguration(_settings.getMaxParticipantsInConversation(),
                isChatEnabled);
    }

    private @Nonnull DriveConfiguration getDriveConfig() {
        // DataSize.parse reads the setting text with binary units, so "10MB" becomes 10 × 1024 ×
        // 1024 = 10485760 bytes, and a bare "512" is taken as 512 bytes. Unparsable text throws
        // IllegalArgumentException and fails the request.
        final long maxUploadSize = DataSize.parse(_settings.driveUploadMaxFileSize().getStringValue()).toBytes();
        return new DriveConfiguration(maxUploadSize);
    }
}
