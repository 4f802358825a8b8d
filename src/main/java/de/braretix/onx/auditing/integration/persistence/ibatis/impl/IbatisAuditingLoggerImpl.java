/*
 * Writes audit records to a database through an iBatis SqlMapClient and reads them back.
 * logExecution asks the database for a new entry id, inserts one header row, then inserts one row
 * per parameter carrying that id and a running position, all inside one transaction callback.
 * fetchAllAuditingData runs two list queries, one for headers and one for parameters, and joins
 * them in memory by entry id into AuditingEntry objects.
 */
package de.braretix.onx.auditing.integration.persistence.ibatis.impl;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.auditing.integration.persistence.ibatis.IbatisAuditingLogger;
import de.braretix.onx.auditing.integration.persistence.model.DBAuditingEntry;
import de.braretix.onx.auditing.integration.persistence.model.DBAuditingParameterEntry;
import de.braretix.onx.auditing.server.model.AuditingEntry;
import de.braretix.onx.auditing.server.model.AuditingEntryId;
import de.braretix.onx.auditing.shared.AuditIgnore;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@AuditIgnore(comment = "do not audit the auditing process")
@ParametersAreNonnullByDefault
public class IbatisAuditingLoggerImpl implements IbatisAuditingLogger {

	/**
	 * Each constant holds the full statement id, namespace prefix included, that is passed to the
	 * SqlMapClient.
	 */
	private enum Statements {
		CREATE_AUDITING_ENTRY("AUDITING.createAuditingEntry"), NEXT_AUDITING_ENTRY_ID(
				"AUDITING.nextAuditingEntryId"), CREATE_AUDITING_PARAMETER_ENTRY(
				"AUDITING.createAuditingParameterEntry"), FETCH_ALL_AUDITING_ENTRIES(
				"AUDITING.fetchAllAuditingEntries"), FETCH_ALL_AUDITING_ENTRY_PARAMETERS(
				"AUDITING.fetchAllAuditingEntryParameters");

		private final String _queryId;

		private Statements(final @Nonnull String queryId) {
			_queryId = queryId;
		}

		@Nonnull
		public String getQueryId() {
			return _queryId;
		}
	}

	private static final String NAMESPACE = "AUDITING";

	private final SqlMapClient _auditingSqlMapClient;
	private final TransactionHelper _txHelper;

	public IbatisAuditingLoggerImpl(final SqlMapClient auditingSqlMapClient,
			final TransactionHelper transactionHelper) {
		_auditingSqlMapClient = auditingSqlMapClient;
		_txHelper = transactionHelper;
	}

	@Override
	public void logExecution(final PersonId userId,
			final String calledMethod,
			final ImmutableMap<String, String> parameterMap,
			final String result, final Date timestamp) {
		// The id query and every insert run in one callback, so an entry and its parameter rows
		// share a single transaction.
		_txHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(
					final TransactionStatus status) {
				// The id is fetched before any insert because the header row and each parameter
				// row all need the same value.
				final AuditingEntryId entryId = IbatisDAOUtil.wrappedQueryForObject(
						_auditingSqlMapClient,
						Statements.NEXT_AUDITING_ENTRY_ID.getQueryId());
				// A null id stops here with a NullPointerException, before any row is written.
				Preconditions.checkNotNull(entryId);
				IbatisDAOUtil.wrappedInsert(_auditingSqlMapClient,
						Statements.CREATE_AUDITING_ENTRY.getQueryId(),
						new DBAuditingEntry(entryId, userId, timestamp,
								calledMethod, result));
				// Positions start at 0 and follow the map's iteration order, which for
				// ImmutableMap is insertion order: {a=1, b=2} gives rows (a, 0) and (b, 1). An
				// empty map writes only the header row.
				int pos = 0;
				for (final Map.Entry<String, String> parameter : parameterMap
						.entrySet()) {
					IbatisDAOUtil
							.wrappedInsert(
									_auditingSqlMapClient,
									Statements.CREATE_AUDITING_PARAMETER_ENTRY
											.getQueryId(),
									new DBAuditingParameterEntry(entryId,
											pos++, parameter.getKey(),
											parameter.getValue()));
				}
			}
		});
	}

	@Override
	public ImmutableList<AuditingEntry> fetchAllAuditingData() {
		final List<DBAuditingEntry> entries = IbatisDAOUtil
				.wrappedQueryForList(_auditingSqlMapClient, Statements.FETCH_ALL_AUDITING_ENTRIES
						.getQueryId());
		final List<DBAuditingParameterEntry> parameters = IbatisDAOUtil
				.wrappedQueryForList(_auditingSqlMapClient, Statements.FETCH_ALL_AUDITING_ENTRY_PARAMETERS
						.getQueryId());

		// Groups parameter values by entry id. Within one entry, names keep the order in which the
		// parameter query returns them. Two rows with the same name under one entry make build()
		// throw IllegalArgumentException.
		final Map<AuditingEntryId, ImmutableMap.Builder<String, String>> entryParameterBuilderMap = new HashMap<AuditingEntryId, ImmutableMap.Builder<String, String>>();
		for (final DBAuditingParameterEntry pe : parameters) {
			ImmutableMap.Builder<String, String> mapParameterNameValueBuilder = entryParameterBuilderMap
					.get(pe.getEntryId());
			if (mapParameterNameValueBuilder == null) {
				mapParameterNameValueBuilder = ImmutableMap.builder();
				entryParameterBuilderMap.put(pe.getEntryId(),
						mapParameterNameValueBuilder);
			}
			mapParameterNameValueBuilder.put(pe.getName(), pe.getValue());
		}

		final ImmutableList.Builder<AuditingEntry> resultBuilder = ImmutableList.builder();
		for (final DBAuditingEntry entry : entries) {
			final ImmutableMap.Builder<String, String> mapParameterNameValueBuilder = entryParameterBuilderMap
					.get(entry.getId());
			// An entry without parameter rows gets an empty map. A parameter row whose id matches
			// no fetched entry is never used.
			final ImmutableMap<String, String> parameterNameValueMap = (mapParameterNameValueBuilder == null) ? ImmutableMap
					.<String, String> of() : mapParameterNameValueBuilder
					.build();

			resultBuilder.add(new AuditingEntry(entry.getId(),
					entry.getUserId(), entry.getTimestamp(), entry
							.getCalledMethod(), parameterNameValueMap, entry
							.getResult()));
		}
		// The list keeps the order of the entry query.
		return resultBuilder.build();
	}
}
