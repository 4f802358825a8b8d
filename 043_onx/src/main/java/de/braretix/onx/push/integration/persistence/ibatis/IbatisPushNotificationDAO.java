/*
 * Implements the push registration DAO on an iBATIS SqlMapClient, with statement ids formed from
 * the "PushNotification." prefix. Insert runs in one transaction that first removes any rows for
 * the same receiver, then draws a new id and inserts the row. Re-registering a receiver therefore
 * replaces its earlier rows rather than adding to them. Lookup by person and removal by receiver
 * use partitioned helper calls, so large input sets are split across several statements. The
 * locale-bearing batch read goes through a separate statement builder.
 */
package de.braretix.onx.push.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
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

@Repository
public class IbatisPushNotificationDAO implements PushNotificationDAO
{
	private static final String NAMESPACE = "PushNotification.";

	private final SqlMapClient _sqlMapClient;
	private final TransactionHelper _transactionHelper;
	private final IbatisStatementBuilder _ibatisBuilder;

	@Autowired
	@ParametersAreNonnullByDefault
	public IbatisPushNotificationDAO(@Qualifier("sqlMapClient") final SqlMapClient sqlMapClient,
			final TransactionHelper transactionHelper, final StatementBuilderFactory statementBuilderFactory)
	{
		_sqlMapClient = sqlMapClient;
		_transactionHelper = transactionHelper;
		// This builder is used only by getSocialPushTargetAppsWithLocale, which resolves its
		// statement by bare name within this namespace rather than through NAMESPACE.
		_ibatisBuilder = statementBuilderFactory.ibatistStatementBuilder("PushNotification");
	}

	@Override
	public PushRegistrationId insertPushTargetApp(final PushTargetApp pushTargetApp, final PersonId personId)
	{
		return _transactionHelper.doInTransaction(status -> {
			// Deleting by receiver before inserting keeps an existing token and protocol pair from
			// being stored twice.
			removePushTargetAppsByReceivers(ImmutableSet.of(pushTargetApp.getReceiver()));
			// The id is fetched before the insert so the same value is both written into the row
			// and returned to the caller.
			final PushRegistrationId id = IbatisDAOUtil.wrappedQueryForObject(_sqlMapClient,
					NAMESPACE + "nextPushTargetAppId");
			IbatisDAOUtil.wrappedInsert(_sqlMapClient, NAMESPACE + "insertPushTargetApp",
					new DBPushTargetApp(id, pushTargetApp, personId));

			return id;
		});
	}

	@Override
	public ImmutableMultimap<PersonId, DBPushTargetApp> getPushTargetAppsByPersonIds(final Set<PersonId> personIds)
	{
		// The person ids are queried in partitions, each turned into an iBATIS list parameter by
		// IDS_TO_IBATIS_LIST; rows from all partitions are merged into one immutable multimap
		// keyed by person.
		return IbatisDAOUtil.wrappedPartitionQueryForMultimap(_sqlMapClient, NAMESPACE + "getPushTargetAppsByPersonIds", "personId",
				personIds, IbatisDAOUtil.IDS_TO_IBATIS_LIST);
	}

	@Override
	public void removePushTargetAppsByReceivers(final Iterable<PushTargetApp.Receiver> receivers)
	{
		_transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult()
		{
			@Override
			protected void doInTransactionWithoutResult(final TransactionStatus status)
			{
				// ImmutableSet.copyOf reads the Iterable once and drops duplicate receivers, so
				// each receiver reaches the delete statement only once.
				IbatisDAOUtil.wrappedPartitionDelete(_sqlMapClient, NAMESPACE + "removePushTargetAppsByReceivers",
						ImmutableSet.copyOf(receivers), IbatisDAOUtil.OBJECTS_TO_IBATIS_LIST);
			}
		});
	}

	@Override
	public List<DBPushTargetAppWithLocale> getSocialPushTargetAppsWithLocale(final int limit) {
		// The limit is the only bound parameter, and the rows come back mapped to
		// DBPushTargetAppWithLocale.
		return _ibatisBuilder.selectDbSpecific("getSocialPushTargetAppsWithLocale")
				.param(limit)
				.asList();
	}
}
