/*
 * Persists and reads notifications through iBATIS statements in the Notification namespace.
 * insertNotifications writes one notification row per receiver, plus that row's attributes, inside
 * one transaction and returns the generated id for each receiver. getOpenNotificationsSince reads
 * up to a limit of rows selected by a start day and a notification id, wrapping each as a
 * BaseNotification. The migration-status pair reads a status record and writes it as an upsert.
 * Writes run through TransactionHelper; the other statements use the builder the constructor
 * creates for the Notification namespace.
 */
package de.braretix.onx.notifications.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.BatchStatementProcessor;
import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.notifications.business.NotificationAttribute;
import de.braretix.onx.notifications.business.model.BaseNotification;
import de.braretix.onx.notifications.integration.persistence.DBNotificationMigrationStatus;
import de.braretix.onx.notifications.integration.persistence.NotificationDAO;
import de.braretix.onx.notifications.shared.model.NotificationId;
import de.braretix.onx.notifications.shared.model.NotificationStateType;
import de.braretix.onx.notifications.shared.model.NotificationType;

import java.sql.SQLException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

@ParametersAreNonnullByDefault
@Service
public class IbatisNotificationDAO implements NotificationDAO {

    /**
     * Prefix for statement ids passed straight to the SqlMapClient, giving for example
     * "Notification.insertNotification"; the statement builder receives the bare namespace
     * instead.
     */
    private static final String NAMESPACE = "Notification.";

    private final SqlMapClient _sqlMapClient;
    private final TransactionHelper _transactionHelper;
    private final IbatisStatementBuilder _ibatisBuilder;

    @Autowired
    @ParametersAreNonnullByDefault
    public IbatisNotificationDAO(@Qualifier("sqlMapClient") final SqlMapClient sqlMapClient,
            final TransactionHelper transactionHelper,
            final StatementBuilderFactory statementBuilderFactory) {
        _transactionHelper = transactionHelper;
        _sqlMapClient = sqlMapClient;
        _ibatisBuilder = statementBuilderFactory.ibatisStatementBuilder("Notification");
    }

    private void insertNotificationAttributes(final NotificationId notificationId,
            final Map<NotificationAttribute, String> attributes) {

        IbatisDAOUtil.wrappedInsert(_sqlMapClient, NAMESPACE + "insertNotificationAttributes", ImmutableMap.of(
                "notificationId", notificationId,
                "attributes", IbatisDAOUtil.toIbatisList(attributes.entrySet())));
    }

    // Dao impl

    @Override
    public ImmutableMap<PersonId, NotificationId> insertNotifications(final NotificationType type, final NotificationStateType state,
            final PersonId originatorId, final Set<PersonId> receiverIds,
            final EntityId entityId, final EntityType entityType, final ItemId subjectId, final DateTime createdAt,
            final Map<NotificationAttribute, String> attributes) {

        // An empty receiver set returns an empty map without opening a transaction or touching the
        // database.
        if (CollectionUtil.isEmpty(receiverIds)) {
            return ImmutableMap.of();
        }

        return _transactionHelper.doInTransaction(new TransactionCallback<ImmutableMap<PersonId, NotificationId>>() {

            @Override
            public ImmutableMap<PersonId, NotificationId> doInTransaction(final TransactionStatus status) {
                final Date date = createdAt.toDate();

                // One parameter map serves every receiver: the shared fields are set once here and
                // only receiverId is overwritten per insert, so create and modify date start out
                // equal.
                final HashMap<String, Object> params = new HashMap<>();
                params.put("type", type);
                params.put("state", state);
                params.put("originatorId", originatorId);
                params.put("entityId", entityId);
                params.put("entityType", entityType);
                params.put("subjectId", subjectId);
                params.put("createDate", date);
                params.put("modifyDate", date);

                final ImmutableMap.Builder<PersonId, NotificationId> resultBuilder = ImmutableMap.builder();
                // Receivers are handed to executeInBatch with a batch size of 1000. For receivers
                // {p1, p2} and two attributes this runs two notification inserts and two
                // attribute-insert calls, and yields {p1=id1, p2=id2}.
                IbatisDAOUtil.executeInBatch(_sqlMapClient, IbatisDAOUtil.toIbatisList(receiverIds), 1000, new BatchStatementProcessor<PersonId>() {

                    @Override
                    public void process(final SqlMapClient client, final PersonId receiverId) throws SQLException {
                        params.put("receiverId", receiverId);

                        // The insert statement must return the generated key as a NotificationId,
                        // otherwise this cast throws ClassCastException.
                        final NotificationId id = (NotificationId) IbatisDAOUtil.wrappedInsert(client, NAMESPACE + "insertNotification", params);
                        // Attribute rows are skipped when the map is empty; otherwise every
                        // notification gets the same attribute set.
                        if (!attributes.isEmpty()) {
                            insertNotificationAttributes(id, attributes);
                        }
                        // Keys cannot repeat because receiverIds is a Set, so build() does not hit
                        // ImmutableMap's duplicate-key error.
                        resultBuilder.put(receiverId, id);
                    }

                });
                return resultBuilder.build();
            }
        });
    }

    @Override
    public ImmutableList<BaseNotification> getOpenNotificationsSince(final LocalDate since, final NotificationId notificationId, final int limit) {
        final Map<Object, Object> params = Maps.newHashMap();
        params.put("id", notificationId);
        // The LocalDate becomes the instant its day starts in the JVM's default time zone, so the
        // same date gives different cutoffs on servers set to different zones.
        params.put("since", Date.from(since.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant()));
        params.put("limit", limit);
        final ImmutableList<DBNotification> notifications = _ibatisBuilder.selectDbSpecific("getOpenNotificationsSince").param(params).asList();
        // Each DBNotification row is wrapped through the BaseNotification constructor, keeping the
        // order the query returned.
        return ImmutableList.copyOf(notifications.stream().map(BaseNotification::new).collect(Collectors.toList()));
    }

    @Override
    public DBNotificationMigrationStatus getNotificationMigrationStatus() {
        return _ibatisBuilder.select("getNotificationMigrationStatus").<DBNotificationMigrationStatus>noParam().asObject();
    }

    @Override
    public void setNotificationMigrationStatus(final DBNotificationMigrationStatus migrationStatus) {
        _transactionHelper.doInTransactionWithoutResult((TransactionHelper.NoResultTransactionCallback) status -> {
            // Upsert: if the update touches exactly one row the work is done; zero or several rows
            // lead to a parameterless delete followed by an insert of the given status, both
            // inside the same doInTransactionWithoutResult call as the update.
            final int updatedRows = _ibatisBuilder.update("updateNotificationMigrationStatus").param(migrationStatus);
            if (updatedRows != 1) {
                _ibatisBuilder.delete("deleteNotificationMigrationStatus").noParam();
                _ibatisBuilder.insert("insertNotificationMigrationStatus").param(migrationStatus);
            }
        });
    }
}
