/*
 * Quartz job that runs one contact synchronization per trigger by delegating to the injected
 * JabberContactSyncService; as a StatefulJob, its executions are not run concurrently by Quartz.
 */
package de.braretix.onx.chat.business.impl;

import de.braretix.onx.chat.business.JabberContactSyncService;

import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.StatefulJob;
import org.springframework.scheduling.quartz.QuartzJobBean;

public class JabberContactSyncJob extends QuartzJobBean implements StatefulJob {

	private JabberContactSyncService _jabberContactSyncService;

	@Override
	protected void executeInternal(final JobExecutionContext context) throws JobExecutionException {
		_jabberContactSyncService.executeSync();
	}

	/**
	 * QuartzJobBean applies scheduler-context and job-data entries as bean properties, which is
	 * how the service reaches this field.
	 */
	public void setJabberContactSyncService(final JabberContactSyncService jabberContactSyncService) {
		_jabberContactSyncService = jabberContactSyncService;
	}
}
