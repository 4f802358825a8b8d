/*
 * Update processor for PUBLISH_PROFILE_ATTRIBUTES, which publishes all profile attributes through
 * the changes publisher. Its behaviour is UpdateBehaviour.onceOnMasterForVersion with version
 * 11.0.0, and it waits until the publisher reports ready. Until then the version service leaves it
 * REQUIRED and checks again on each pass.
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.profile.business.ProfileAttributesChangesPublisher;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PublishAllProfileAttributesUpdateProcessor implements JucoServerVersionUpdateProcessor {
  private final ProfileAttributesChangesPublisher _profileAttributesChangesPublisher;

  @Autowired
  public PublishAllProfileAttributesUpdateProcessor(final ProfileAttributesChangesPublisher profileAttributesChangesPublisher) {
    _profileAttributesChangesPublisher = profileAttributesChangesPublisher;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.PUBLISH_PROFILE_ATTRIBUTES;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnMasterForVersion(this, "11.0.0");
  }

  @Override
  public boolean preconditionsMet() {
    return _profileAttributesChangesPublisher.ready();
  }

  @Override
  public void process() {
    // If this throws, the status stays REQUIRED and the full publish runs again on the next pass.
    _profileAttributesChangesPublisher.publishAllForProfiles();
  }

  @Override
  public int getProcessorVersion() {
    // Recorded with the REQUIRED entry and returned in the last-execution records that
    // UpdateBehaviour reads.
    return 5;
  }
}
