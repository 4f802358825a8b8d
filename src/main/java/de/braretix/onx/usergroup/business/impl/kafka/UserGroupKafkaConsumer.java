/*
 * Consumes user group records from Kafka and mirrors them into UserGroupService. The Spring
 * constructor builds a consumer from KafkaConfigurationProvider, with String keys and
 * UserGroupDeserializer values. It passes that consumer and the topic name to
 * AbstractKafkaConsumer through a second constructor, which tests can call directly. In process, a
 * record with a value adds or updates that group, and a record with a null value removes the group
 * whose id is the record key. @Lazy(false) makes Spring create the bean when the context starts
 * rather than on first use.
 */
package de.braretix.onx.usergroup.business.impl.kafka;

import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.usergroup.business.impl.UserGroupService;
import de.braretix.onx.usergroup.model.UserGroup;
import de.braretix.onx.usergroup.model.UserGroupId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.kafka.clients.consumer.Consumer;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
@Lazy(false)
@ParametersAreNonnullByDefault
public class UserGroupKafkaConsumer
        extends AbstractKafkaConsumer<String, UserGroup>
{
    private static final Logger LOG = LoggerFactory.getLogger(UserGroupKafkaConsumer.class);

    private final UserGroupService _userGroupService;

    @Autowired
    public UserGroupKafkaConsumer(
            final TransactionHelper transactionHelper,
            final KafkaConfigurationProvider kafkaConfigurationProvider,
            final UserGroupService userGroupService)
    {
        // Delegates so that both constructors share one initialisation path; only the source of
        // the consumer differs.
        this(
                kafkaConfigurationProvider.consumer(
                        "just.onx.message.userGroupConsumer",
                        new StringDeserializer(),
                        new UserGroupDeserializer()),
                transactionHelper,
                userGroupService);
    }

    /**
     * Package-private for tests, which can pass their own consumer or null in place of the
     * provider-built one.
     */
    @VisibleForTesting
    UserGroupKafkaConsumer(
            @Nullable final Consumer<String, UserGroup> consumer,
            final TransactionHelper transactionHelper,
            final UserGroupService userGroupService)
    {
        super(consumer, transactionHelper, "just.people.userGroup");
        _userGroupService = userGroupService;
    }

    @Override
    @Nonnull
    protected Logger getLog()
    {
        return LOG;
    }

    @Override
    public void process(
            final ConsumerRecords<String, UserGroup> records,
            final KafkaConsumerContext context)
    {
        records.forEach(record ->
        {
            try
            {
                // A null value is what UserGroupDeserializer returns for an empty payload, so only
                // the key identifies the group to remove.
                if (record.value() == null)
                {
                    // A key that does not parse throws IdParseException, which is caught below, so
                    // that record is skipped.
                    final UserGroupId groupId = UserGroupId.parse(record.key()).orElseThrow(IdParseException::new);
                    _userGroupService.removeUserGroup(groupId);
                }
                else
                {
                    _userGroupService.addOrUpdateUserGroup(record.value());
                }
            }
            catch (final IdParseException exp)
            {
                // Only IdParseException is caught, so one bad key skips just its record and the
                // rest of the batch still runs; any other exception leaves process.
                LOG.error(String.format("Failed to update user group with key '%s' and value '%s'. Skip this record.", record.key(), record.value()), exp);
            }
        });
    }
}
