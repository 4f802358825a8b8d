/*
 * iBatis-backed store for push registrations; its statements are named in the "PushNotification."
 * namespace. Insert runs in one transaction that deletes any registration with the same receiver,
 * fetches the next id and inserts the row, so re-registering a receiver replaces its earlier row.
 * Lookups and bulk deletes by person id use the partition helpers from IbatisDAOUtil. Update and
 * remove by id run without an explicit transaction here and report success from the affected row
 * count. The social-target query goes through a separate statement builder.
 */
package de.braretix.onx.push.integration.persistence.ibatis;

import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.IDS_TO_IBATIS_LIST;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.createParameterFunctionForIdsWithMapData;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedDelete;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedInsert;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedPartitionDelete;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedPartitionQueryForMultimap;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedQueryForObject;
import static com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil.wrappedUpdate;
import static de.braretix.onx.common.shared.util.CollectionUtil.isEmpty;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.push.integration.persistence.PushNotificationDAO;
import de.braretix.onx.push.shared.model.PushRegistrationId;
import de.braretix.onx.push.shared.model.PushTargetApp;

import java.util.List;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

/**
 * IBatis implementation of the {@link PushNotificationDAO}.
 */
@Repository
public class IbatisPushNotificationDAO implements PushNotificationDAO {

    /**
     * Prepended to each statement name; the trailing dot separates namespace and statement id.
     */
    private static final String NAMESPACE = "PushNotification.";

    private final SqlMapClient _sqlMapClient;
    private final TransactionHelper _transactionHelper;
    private final IbatisStatementBuilder _ibatisBuilder;

    @Autowired
    @ParametersAreNonnullByDefault
    public IbatisPushNotificationDAO(@Qualifier("sqlMapClient") SqlMapClient sqlMapClient, TransactionHelper transactionHelper,
        StatementBuilderFactory statementBuilderFactory) {
        _sqlMapClient = sqlMapClient;
        _transactionHelper = transactionHelper;
        // Builder for the namespace without the dot, used only by
        // getSocialPushTargetAppsWithLocale.
        _ibatisBuilder = statementBuilderFactory.ibatisStatementBuilder("PushNotification");
    }

    @Override
    public PushRegistrationId insertPushTargetApp(PushTargetApp app, PersonId forPerson) {
        // The delete, id fetch and insert share one transaction, so a failure in the insert rolls
        // back the removal of the old registration.
        return _transactionHelper.doInTransaction(status -> {
            // Delete existing by receiver
            removePushTargetAppsByReceivers(ImmutableSet.of(app.getReceiver()));
            // The id is fetched before the insert so the same value is written into the row and
            // returned to the caller.
            final PushRegistrationId id = (PushRegistrationId) wrappedQueryForObject(_sqlMapClient, NAMESPACE + "nextPushTargetAppId");
            wrappedInsert(_sqlMapClient, NAMESPACE + "insertPushTargetApp", new DBPushTargetApp(
                id,
                app,
                forPerson));
            return id;
        });
    }

    @Override
    public boolean updatePushTargetApp(PushRegistrationId id, PushTargetApp app, PersonId forPerson) {
            // A count above zero becomes true; false when the update changed no row.
            return wrappedUpdate(_sqlMapClient, NAMESPACE + "updatePushTargetApp", new DBPushTargetApp(id,
                                                                                                       app,
                                                                                                       forPerson)) > 0;
    }

    @Override
    public boolean removePushTargetApp(PushRegistrationId id, PersonId forPerson) {
            // The delete receives both the registration id and the owner as named parameters; it
            // returns true when at least one row was deleted.
            return wrappedDelete(_sqlMapClient, NAMESPACE + "removePushTargetAppByRegistrationId", ImmutableMap.of("id", id, "personId", forPerson)) > 0;
    }

    @Override
    public ImmutableMultimap<PersonId, DBPushTargetApp> getPushTargetAppsByPersonIds(Set<PersonId> personIds) {
        // Runs the person-id statement through the partition helper and returns the rows as a
        // multimap keyed by person id, with ids converted by IDS_TO_IBATIS_LIST.
        return wrappedPartitionQueryForMultimap(_sqlMapClient,
                                                NAMESPACE + "getPushTargetAppsByPersonIds",
                                                "personId",
                                                personIds,
                                                IDS_TO_IBATIS_LIST);
    }

    @Override
    public void removePushTargetAppsByPersonIds(Set<PersonId> personIds) {
        // An empty set returns without issuing any statement.
        if (isEmpty(personIds)) {
            return;
        }
        wrappedPartitionDelete(_sqlMapClient,
                               NAMESPACE + "removePushTargetAppsByPersonIds",
                               personIds,
                               IDS_TO_IBATIS_LIST);
    }

    @Override
    public void removePushTargetAppsByReceivers(Iterable<PushTargetApp.Receiver> receivers) {
        // Wraps the delete in a transaction, both when called directly and from
        // insertPushTargetApp.
        _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status) {
                wrappedPartitionDelete(_sqlMapClient,
                    NAMESPACE + "removePushTargetAppsByReceivers",
                    ImmutableSet.copyOf(receivers),
                    createParameterFunctionForIdsWithMapData("receivers", ImmutableMap.of()));
            }
        });
    }

    @Override
    public List<DBPushTargetAppWithLocale> getSocialPushTargetAppsWithLocale(final int limit) {
        // The limit is the only parameter and no offset is given. Repeated calls return the same
        // rows unless the caller deletes them in between.
        return _ibatisBuilder.selectDbSpecific("getSocialPushTargetAppsWithLocale")
                .param(limit)
                .asList();
    }
}
