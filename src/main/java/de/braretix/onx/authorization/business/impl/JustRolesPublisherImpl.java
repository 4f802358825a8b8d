/*
 * Republishes every role to Kafka as a single refill. A cleaning producer state is opened, then
 * five publishers run in a fixed order: person roles, friendships, entity member roles, assignees
 * and reviewers. After that the refill is finished. The same work runs on a direct call or as a
 * server version-update step, because process only delegates to publishAllRoles. A stopwatch times
 * each stage, and the timings are logged at debug level.
 */
package de.braretix.onx.authorization.business.impl;

import de.braretix.kafka.client.KafkaCleaningProducerState;
import de.braretix.onx.authorization.business.JustRolesPublisher;
import de.braretix.onx.container.business.EntityRolePublisher;
import de.braretix.onx.person.business.JustRolesKafkaProducer;
import de.braretix.onx.person.business.PersonRolePublisher;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.StopWatch;

/**
 * Publishes all justroles using kafka.
 */
@ParametersAreNonnullByDefault
@Service
public class JustRolesPublisherImpl implements JucoServerVersionUpdateProcessor, JustRolesPublisher
{
    private static final Logger LOG = LoggerFactory.getLogger(JustRolesPublisherImpl.class);

    private final JustRolesKafkaProducer _rolesKafkaProducer;
    private final EntityRolePublisher _entityRolePublisher;
    private final PersonRolePublisher _personRolePublisher;

    @Autowired
    public JustRolesPublisherImpl(
        final JustRolesKafkaProducer rolesKafkaProducer,
        final EntityRolePublisher entityRolePublisher,
        final PersonRolePublisher personRolePublisher)
    {
        _rolesKafkaProducer = rolesKafkaProducer;
        _entityRolePublisher = entityRolePublisher;
        _personRolePublisher = personRolePublisher;
    }

    @Override
    public void publishAllRoles()
    {
        // The state is opened in try-with-resources, so it is closed whether the refill completes
        // or a publisher throws; if a publisher throws, finishRefill is skipped.
        try (final KafkaCleaningProducerState<String> cleaningState = _rolesKafkaProducer.beginRefill())
        {
            // A null state means the refill could not begin, so nothing is published and only a
            // warning is logged.
            if (cleaningState == null)
            {
                LOG.warn("publishRoles failed, as kafkaProducer could not start the cleaning process.");
            } else
            {
                StopWatch watch = new StopWatch("publish all roles to just.roles");
                watch.start("publishing static roles");
                // Each publisher returns the number of items it published, and that count is used
                // only for the debug log.
                int staticRoles = _personRolePublisher.publishAllRoles();
                LOG.debug("published {} personRoles", staticRoles);
                watch.stop();
                watch.start("publishing friendships");
                int friendships = _personRolePublisher.publishAllFriendships();
                LOG.debug("published {} friendships", friendships);
                watch.stop();
                watch.start("publishing entity member roles");
                int entityMemberRoles = _entityRolePublisher.publishAllMemberRoles();
                LOG.debug("published {} entityMemberRoles", entityMemberRoles);
                watch.stop();
                watch.start("publishing entity assignees");
                int assignees = _entityRolePublisher.publishAllEntityAssignees();
                LOG.debug("published {} assignees", assignees);
                watch.stop();
                watch.start("publishing entity reviewers");
                int reviewers = _entityRolePublisher.publishAllEntityReviewers();
                LOG.debug("published {} reviewers", reviewers);
                watch.stop();
                // finishRefill runs only after all five publishers have returned, which makes it
                // the last step of the refill.
                watch.start("starting cleaning process");
                cleaningState.finishRefill();
                watch.stop();
                LOG.debug(watch.prettyPrint());
            }
        }
    }

    @Override
    public JucoVersionUpdateProcess getProcessType()
    {
        return JucoVersionUpdateProcess.PUBLISH_JUST_ROLES;
    }

    @Override
    public UpdateBehaviour getUpdateBehaviour()
    {
        // Builds the update behaviour with onceOnMasterForVersion, passing this processor and a
        // fixed version string.
        return UpdateBehaviour.onceOnMasterForVersion(this, "10.0.0-93");
    }

    @Override
    public int getProcessorVersion()
    {
        // The processor version is fixed at 1 and is reported alongside the process type and the
        // update behaviour.
        return 1;
    }

    @Override
    public void process()
    {
        publishAllRoles();
    }
}
