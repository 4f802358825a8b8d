/*
 * Filters audited calls and hands the rest to the executor, so writeAuditingLog returns without
 * waiting for the logger to finish. On every context refresh, this instance registers itself with
 * AuditingUtil as the service to use.
 */
package de.braretix.onx.auditing.business.impl;

import de.braretix.onx.auditing.business.AuditingLogger;
import de.braretix.onx.auditing.business.AuditingService;
import de.braretix.onx.auditing.server.AuditingAspectData;
import de.braretix.onx.auditing.server.AuditingUtil;

import java.util.concurrent.Executor;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

@ParametersAreNonnullByDefault
public class AuditingServiceImpl implements AuditingService, ApplicationListener<ContextRefreshedEvent>
{
	private final AuditingLogger _auditingLogger;
	private final Executor _auditingTaskExecutor;

	public AuditingServiceImpl( final AuditingLogger auditingLogger, final Executor auditingTaskExecutor)
	{
		_auditingLogger = auditingLogger;
		_auditingTaskExecutor = auditingTaskExecutor;
	}

	@Override
	public void writeAuditingLog( final AuditingAspectData auditingData)
	{
		// Only calls that are not marked as ignored and that recorded a change are written.
		if( !auditingData.isIgnoreExecution() && auditingData.isChangeHappened()) {
			_auditingTaskExecutor.execute( new AsyncAuditingTask( auditingData, _auditingLogger));
		}
	}

	@Override
	public void onApplicationEvent( final ContextRefreshedEvent event)
	{
		AuditingUtil.setService( this);
	}
}
