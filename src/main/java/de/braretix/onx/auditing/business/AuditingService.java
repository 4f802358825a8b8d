/*
 * Accepts the captured data of one audited call for writing to the audit log.
 */
package de.braretix.onx.auditing.business;

import de.braretix.onx.auditing.server.AuditingAspectData;

import javax.annotation.Nonnull;

public interface AuditingService
{
	void writeAuditingLog( @Nonnull final AuditingAspectData auditingData);
}
