/*
 * Consumes membership records whose key has the form group@profile and whose value is a boolean
 * string, and applies each polled batch to UserGroupService in one go. Records are first folded
 * into a table keyed by group and person, and the table is then split into additions and removals.
 * Both service calls share one CollectingServerEventCollector. Its events are fired on the
 * JCEventBus only from the callback handed to context.afterCommit, not while the batch is being
 * processed.
 */
package de.braretix.onx.usergroup.business.impl.kafka;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Table;

import de.braretix.onx.common.business.events.JCEventBus;
import de.braretix.onx.common.business.events.util.CollectingServerEventCollector;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.container.shared.model.IdParseException;
import de.braretix.onx.kafka.AbstractKafkaConsumer;
import de.braretix.onx.kafka.KafkaConfigurationProvider;
import de.braretix.onx.kafka.KafkaConsumerContext;
import de.braretix.onx.usergroup.business.impl.UserGroupService;
import de.braretix.onx.usergroup.model.UserGroupId;

import java.util.Optional;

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
public class UserGroupMemberKafkaConsumer
        extends AbstractKafkaConsumer<String, String>
{
    private static final Logger LOG = LoggerFactory.getLogger(UserGroupMemberKafkaConsumer.class);

    private final UserGroupService _userGroupService;
    private final JCEventBus _eventBus;

    @Autowired
    public UserGroupMemberKafkaConsumer(
            final TransactionHelper transactionHelper,
            final KafkaConfigurationProvider kafkaConfigurationProvider,
            final UserGroupService userGroupService,
            final JCEventBus eventBus)
    {
        this(
                kafkaConfigurationProvider.consumer(
                        "just.onx.message.userGroupMemberConsumer",
                        new StringDeserializer(),
                        new StringDeserializer()),
                transactionHelper,
                userGroupService,
                eventBus);
    }

    @VisibleForTesting
    UserGroupMemberKafkaConsumer(
            @Nullable final Consumer<String, String> consumer,
            final TransactionHelper transactionHelper,
            final UserGroupService userGroupService,
            final JCEventBus eventBus)
    {
        super(consumer, transactionHelper, "just.people.userGroupMembers");
        _userGroupService = userGroupService;
        _eventBus = eventBus;
    }

    @Override
    @Nonnull
    protected Logger getLog()
    {
        return LOG;
    }

    @Override
    public void process(
            final ConsumerRecords<String, String> records,
            final KafkaConsumerContext context)
    {
        // One collector per batch, shared by the add and remove calls below, so all events of the
        // batch are fired together.
        final CollectingServerEventCollector eventCollector = new CollectingServerEventCollector();
        // Use a table to collect all membership additions and deletions.
        final Table<UserGroupId, PersonId, Boolean> userGroupMemberships = HashBasedTable.create();
        records.forEach(record ->
        {
            try
            {
                final String key = record.key();
                // Splits at the first '@': key "g1@p7" gives group text "g1" and profile text
                // "p7".
                final int indexOfAt = key.indexOf('@');
                if (indexOfAt == -1)
                {
                    /*
                     * This may happen because the key format has been changed
                     * and there still are "old" records on the partition.
                     */
                    LOG.warn(String.format("Unable to parse record key '%s'. This might be okay as the key format has been changed. Skip this record.", key));
                    // Returning from the lambda skips only this record; the loop goes on with the
                    // next one.
                    return;
                }
                final Optional<UserGroupId> groupId = UserGroupId.parse(key.substring(0, indexOfAt));
                final ProfileId profileId = ProfileId.parse(key.substring(indexOfAt + 1));
                // UserGroupId.parse reports failure with an empty Optional and ProfileId.parse
                // with null here, so both are checked; either case becomes an IdParseException
                // handled below.
                if (profileId == null || groupId.isEmpty())
                {
                    throw new IdParseException(String.format("Unable to parse record key '%s'", key));
                }
                // Membership is stored per person, so the profile id is converted before it goes
                // into the table.
                final PersonId personId = profileId.asPersonId();

                // A null value, or any text Boolean.parseBoolean does not read as "true" (ignoring
                // case), is stored as false: "TRUE" means add, while "yes" or null means remove.
                userGroupMemberships.put(
                        groupId.get(),
                        personId,
                        record.value() != null && Boolean.parseBoolean(record.value()));
            }
            catch (final IdParseException exp)
            {
                // An unparsable key is logged and skipped; the other records of the batch still
                // reach the table.
                LOG.error(String.format("Failed to update user group membership with key '%s' and value '%s'. Skip this record.", record.key(), record.value()), exp);
            }
        });
        // Each table cell ends up in exactly one of these builders, so the add and remove sets
        // never share a group and person pair.
        final ImmutableSetMultimap.Builder<UserGroupId, PersonId> membersToAdd = ImmutableSetMultimap.builder();
        final ImmutableSetMultimap.Builder<UserGroupId, PersonId> membersToRemove = ImmutableSetMultimap.builder();
        userGroupMemberships.cellSet().forEach(cell -> {
            final UserGroupId userGroupId = cell.getRowKey();
            final PersonId personId = cell.getColumnKey();
            if (userGroupId == null || personId == null)
            {
                return;
            }
            // Only a stored true adds a membership; a false cell goes to the removals.
            if (cell.getValue() != null && cell.getValue())
            {
                membersToAdd.put(userGroupId, personId);
            }
            else
            {
                membersToRemove.put(userGroupId, personId);
            }
        });
        // Both calls run even when their multimap is empty, for example in a batch made only of
        // unparsable keys.
        _userGroupService.addUserGroupMemberships(membersToAdd.build(), eventCollector);
        _userGroupService.removeUserGroupMemberships(membersToRemove.build(), eventCollector);
        // Fired from the context's afterCommit callback instead of here, so the collected events
        // reach the bus only when that callback runs.
        context.afterCommit(() -> eventCollector.fireEvents(_eventBus));
    }
}
