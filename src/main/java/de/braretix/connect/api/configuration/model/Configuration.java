/*
 * Bundles the conversation and drive configuration parts into the single object returned by the
 * configuration endpoint.
 */
package de.braretix.connect.api.configuration.model;

import de.braretix.connect.api.message.model.ConversationConfiguration;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class Configuration {
    private final ConversationConfiguration _conversationConfig;
    private final DriveConfiguration _driveConfig;

    public Configuration(ConversationConfiguration conversationConfig, DriveConfiguration driveConfig) {
        _conversationConfig = conversationConfig;
        _driveConfig = driveConfig;
    }

    public @Nonnull ConversationConfiguration getConversationConfig() {
        return _conversationConfig;
    }

    public @Nonnull DriveConfiguration getDriveConfig() {
        return _driveConfig;
    }
}
