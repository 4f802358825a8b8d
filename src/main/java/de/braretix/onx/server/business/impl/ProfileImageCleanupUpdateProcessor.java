/*
 * Registers PROFILE_IMAGE_CLEANUP as an update process that hands the cleanup to PersonService,
 * gated by the behaviour built from this processor and "24.5.0".
 */
package de.braretix.onx.server.business.impl;

import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Cleans up the profile images of all existing deleted users.
 *
 */
@Service
public class ProfileImageCleanupUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private final PersonService _personService;

  @Autowired
  ProfileImageCleanupUpdateProcessor(final PersonService profileService) {
    _personService = profileService;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.PROFILE_IMAGE_CLEANUP;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    // Consulted only when a new version row is created; it decides whether the process is stored
    // as REQUIRED.
    return UpdateBehaviour.onceOnPrimaryForVersion(this, "24.5.0");
  }

  @Override
  public void process() {
    // A runtime exception from this call is caught by the version service, which records the
    // process as failed and keeps it REQUIRED.
    _personService.cleanupProfileImagesForDeletedUsers();
  }

  @Override
  public int getProcessorVersion() {
    return 1;
  }
}
