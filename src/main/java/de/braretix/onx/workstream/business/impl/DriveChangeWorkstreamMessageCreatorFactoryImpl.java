/*
 * Builds one DriveChangeWorkstreamMessageCreator per drive change record. The four services are
 * injected once into this Spring-managed service and shared. Triggers, owner, change date, purpose
 * and consumer context come from each call. Because the creator's constructor is package-private,
 * code outside this package has to go through the factory to get one.
 */
package de.braretix.onx.workstream.business.impl;

import com.fasterxml.jackson.databind.node.ArrayNode;

import de.braretix.onx.common.business.configfile.EntityConfigService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.drive.business.model.DriveChangePurpose;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.workstream.business.DriveChangeWorkstreamMessageCreatorFactory;
import de.braretix.onx.workstream.business.WorkstreamDataService;
import de.braretix.onx.workstream.business.WorkstreamService;

import java.util.Optional;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class DriveChangeWorkstreamMessageCreatorFactoryImpl implements DriveChangeWorkstreamMessageCreatorFactory {
  private final WorkstreamService _workstreamService;
  private final WorkstreamDataService _wsDataService;
  private final EntityConfigService _entityConfigService;
  private final EntityService _entityService;

  @Autowired
  public DriveChangeWorkstreamMessageCreatorFactoryImpl(
      WorkstreamService workstreamService, WorkstreamDataService wsDataService,
      EntityConfigService entityConfigService, EntityService entityService) {
    // The services are stored unchanged and handed to every creator this factory makes.
    _workstreamService = workstreamService;
    _wsDataService = wsDataService;
    _entityConfigService = entityConfigService;
    _entityService = entityService;
  }


  /**
   * Returns a new instance on every call with nothing cached, so one record's triggers, owner and
   * context are never seen by another record.
   */
  @Override
  public DriveChangeWorkstreamMessageCreator makeMessageCreator(ArrayNode triggers,
                                                                Optional<PersonId> ownerId,
                                                                Optional<DateTime> changeDate,
                                                                Optional<DriveChangePurpose> purpose,
                                                                KafkaConsumerContext kafkaConsumerContext) {
    return new DriveChangeWorkstreamMessageCreator(triggers, ownerId, changeDate, purpose, _workstreamService,
        _wsDataService, _entityConfigService, _entityService, kafkaConsumerContext);
  }
}
