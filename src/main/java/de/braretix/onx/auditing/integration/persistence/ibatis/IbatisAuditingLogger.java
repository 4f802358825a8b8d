/*
 * Extends the auditing logger contract with a read-back of every stored audit entry, which is
 * annotated as visible for tests.
 */
package de.braretix.onx.auditing.integration.persistence.ibatis;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.auditing.business.AuditingLogger;
import de.braretix.onx.auditing.server.model.AuditingEntry;

import javax.annotation.Nonnull;

public interface IbatisAuditingLogger extends AuditingLogger {

	@Nonnull
	@VisibleForTesting
	ImmutableList<AuditingEntry> fetchAllAuditingData();

}
