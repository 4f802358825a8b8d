/*
 * Update processor for PUBLISH_PERSON_EXTERNAL_IDS, which publishes all person external id
 * mappings. Its behaviour is UpdateBehaviour.onceOnMasterForVersion with version 10.3.0. The run
 * starts once the publisher is ready, but it publishes only when person import is enabled in the
 * settings.
 */
package de.braretix.onx.server.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.onx.person.business.PersonExternalIdPublisher;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class PublishAllPersonExternalIdMappingsUpdateProcessor implements JucoServerVersionUpdateProcessor {

  private static final Logger LOG = LoggerFactory.getLogger(PublishAllPersonExternalIdMappingsUpdateProcessor.class);

  private final PersonExternalIdPublisher _personExternalIdPublisher;
  private final Settings _settings;

  @Autowired
  public PublishAllPersonExternalIdMappingsUpdateProcessor(final PersonExternalIdPublisher personExternalIdPublisher, final Settings settings) {
    _personExternalIdPublisher = personExternalIdPublisher;
    _settings = settings;
  }

  @Override
  public JucoVersionUpdateProcess getProcessType() {
    return JucoVersionUpdateProcess.PUBLISH_PERSON_EXTERNAL_IDS;
  }

  @Override
  public UpdateBehaviour getUpdateBehaviour() {
    return UpdateBehaviour.onceOnMasterForVersion(this, "10.3.0");
  }

  @Override
  public int getProcessorVersion() {
    return 1;
  }

  @Override
  public boolean preconditionsMet() {
    // Only the publisher's readiness is checked; the import setting plays no part in when the
    // process starts.
    return _personExternalIdPublisher.ready();
  }

  @Override
  public void process() {
    // With import disabled, process() returns without doing anything, and the version service
    // still marks the process COMPLETE, so it does not run again later when import is enabled.
    if (_settings.isImportPersonsEnabled()) {
      _personExternalIdPublisher.publishAllMappings();
    }
  }
}
