/*
 * Defines a server version update step whose work is to republish every entity's privacy settings
 * through EntityPrivacySettingsPublisher. The getters tell the update mechanism which process this
 * is, when it should run and which processor version it carries. process() is the single call that
 * does the work.
 */
package de.braretix.onx.container.business.impl;

import de.braretix.onx.container.business.EntityPrivacySettingsPublisher;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Update process that publishes the `privacySettings` of all existing
 * entities once upon update.
 */
@Service
@ParametersAreNonnullByDefault
public class PrivacySettingsInitialPublisherImpl implements JucoServerVersionUpdateProcessor {
    private final EntityPrivacySettingsPublisher _entityPrivacySettingsPublisher;

    @Autowired
    public PrivacySettingsInitialPublisherImpl(EntityPrivacySettingsPublisher entityPrivacySettingsPublisher) {
        _entityPrivacySettingsPublisher = entityPrivacySettingsPublisher;
    }

    @Override
    public JucoVersionUpdateProcess getProcessType() {
        return JucoVersionUpdateProcess.PUBLISH_PRIVACY_SETTINGS;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour() {
        // The behaviour is built from this processor together with a fixed version string, so the
        // step is tied to that one version and runs once, on the master.
        return UpdateBehaviour.onceOnMasterForVersion(this, "10.0.0-104");
    }

    @Override
    public int getProcessorVersion() {
        // Reported to the update mechanism alongside the process type. It is a plain constant,
        // independent of the version string in getUpdateBehaviour.
        return 3;
    }

    @Override
    public void process() {
        // All the work is delegated. This class keeps no state of its own beyond the publisher
        // reference.
        _entityPrivacySettingsPublisher.republishAllEntities();
    }
}
