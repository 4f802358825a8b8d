/*
 * Exposes internal POST endpoints that trigger administrative maintenance: permission and people
 * sync, cache flush, config reload, person cleanup and several data migrations, each handed to an
 * injected service. Most endpoints run their service call on the request thread and answer 204
 * only after it returns. The two person-deletion endpoints instead start a named background thread
 * and answer at once. Each of those keeps its last thread in a field, so a second request while
 * the thread is alive only logs and starts nothing.
 */
package de.braretix.api.connect.internal.controller;

import de.braretix.onx.admin.SuperAdminService;
import de.braretix.onx.app.AdminInternalConnector;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.business.impl.CloudPrivacyMigrationService;
import de.braretix.onx.migration.conversation.MigratedConversationIdUpdateProcessor;
import de.braretix.onx.news.migration.channel.ChannelMigrationService;
import de.braretix.onx.news.migration.newscover.NewsCoverMigrationService;
import de.braretix.onx.news.migration.post.PostMigrationService;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.tenant.integration.kafka.TenantMigrationService;

import io.swagger.v3.oas.annotations.Hidden;

import java.time.Duration;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/internal/admin")
@Hidden
public class SuperAdminController {

	private static final Logger LOG = LoggerFactory.getLogger(SuperAdminController.class);

	private final SuperAdminService _superAdminService;

	private final PersonService _personService;

	private final AdminInternalConnector _adminInternalConnector;

	private final ChannelMigrationService _channelMigrationService;

	private final PostMigrationService _postMigrationService;

	private final NewsCoverMigrationService _newsCoverMigrationService;

	private final TenantMigrationService _tenantMigrationService;

	private final MigratedConversationIdUpdateProcessor _updateProcessor;

	private final CloudPrivacyMigrationService _cloudVisibilityMigrationService;

	/**
	 * Each field holds the last started worker so that a request arriving while it is alive is
	 * skipped. A finished thread is simply replaced.
	 */
	private @Nullable Thread _deleteDeactivatedInactivePersonsThread;

	/**
	 * As a Spring controller this object is shared by all requests, so these thread fields are
	 * shared state across callers; they are read and written only inside the synchronized deletion
	 * methods.
	 */
	private @Nullable Thread _deleteDeactivatedPersonsWithoutTenantThread;

	public SuperAdminController(final SuperAdminService superAdminService,
		final PersonService personService,
		final AdminInternalConnector adminInternalConnector,
		final ChannelMigrationService channelMigrationService,
		final PostMigrationService postMigrationService,
		final NewsCoverMigrationService newsCoverMigrationService,
		final TenantMigrationService tenantMigrationService,
		final MigratedConversationIdUpdateProcessor updateProcessor,
		final CloudPrivacyMigrationService cloudVisibilityMigrationService) {
		_superAdminService = superAdminService;
		_personService = personService;
		_adminInternalConnector = adminInternalConnector;
		_channelMigrationService = channelMigrationService;
		_postMigrationService = postMigrationService;
		_newsCoverMigrationService = newsCoverMigrationService;
		_tenantMigrationService = tenantMigrationService;
		_updateProcessor = updateProcessor;
		_cloudVisibilityMigrationService = cloudVisibilityMigrationService;
	}

	/**
	 * The sync, flush and delete endpoints here perform no action check of their own.
	 */
	@PostMapping("/sync/permissions")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void syncPermissions() {
		_superAdminService.syncAllPermissions();
	}

	@PostMapping("/sync/people")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void syncPeople() {
		_superAdminService.syncJustPeople();
	}

	@PostMapping("/flushCache")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void flushCache() {
		_superAdminService.flushCache();
	}

	@PostMapping("/reloadConfigFile")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void reloadConfigFile(@AuthorizedContext
		final AuthorizationContext authContext) {
		// This is the only endpoint in this controller that checks an action itself.
		authContext.check(StaticAction.ADMIN_RELOAD_CONFIG);
		// Reached only when the check above returns normally; the reload itself runs on the
		// request thread.
		_superAdminService.reloadConfigFile();
	}

	/**
	 * synchronized makes the alive check and the field assignment one step, so two simultaneous
	 * requests cannot both start a worker. The lock is held only while starting the thread, not
	 * during deletion, and both deletion methods share this controller's monitor.
	 */
	@PostMapping("/person/deleteDeactivatedInactivePersons")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public synchronized void deleteDeactivatedInactivePersons() {
		// The request returns 204 at once. Deletion runs in the background, and its outcome
		// appears only in the log.
		if (_deleteDeactivatedInactivePersonsThread != null && _deleteDeactivatedInactivePersonsThread.isAlive()) {
			LOG.info("A process to delete deactivated inactive persons is already running. We won't trigger"
				+ " a new one...");
		} else {
			// A new thread is created on every accepted trigger; an old, finished thread object is
			// simply dropped.
			_deleteDeactivatedInactivePersonsThread =
				new Thread(() -> {
					// Deactivated persons inactive for at least 30 days are deleted.
					_personService.deleteDeactivatedPersonInactiveSince(Duration.ofDays(30));
					LOG.info("Deleting all deactivated inactive persons finished...");
				}, "deleteDeactivatedInactivePersons");
			LOG.info("Trigger to delete deactivated inactive persons...");
			// start returns at once, and isAlive stays true until the lambda ends. If the deletion
			// throws, the thread ends without the finished log line, and the next request may
			// start a new one.
			_deleteDeactivatedInactivePersonsThread.start();
		}
	}

	@PostMapping("/person/deleteDeactivatedPersonsWithoutTenant")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public synchronized void deleteDeactivatedPersonsWithoutTenant() {
		// A running or finished thread is detected the same way as for the inactive-persons
		// deletion.
		if (_deleteDeactivatedPersonsWithoutTenantThread != null && _deleteDeactivatedPersonsWithoutTenantThread.isAlive()) {
			LOG.info("A process to delete deactivated persons without tenant is already running. We won't"
				+ " trigger a new one...");
		} else {
			// Unlike the inactive-persons worker, this one passes no age limit to the service.
			_deleteDeactivatedPersonsWithoutTenantThread =
				new Thread(() -> {
					_personService.deleteDeactivatedPersonWithoutTenant();
					LOG.info("Deleting all deactivated persons without tenant finished...");
				}, "deleteDeactivatedInactivePersonsWithoutTenant");
			LOG.info("Trigger to delete deactivated persons without tenant...");
			// Same lifecycle as the inactive-persons worker: the field keeps this thread until a
			// later request finds it no longer alive.
			_deleteDeactivatedPersonsWithoutTenantThread.start();
		}
	}

	@PostMapping("/migrateConversationIds")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void migrateConversationIds() {
		// Runs on the request thread, so the HTTP call blocks until the whole conversation-id
		// update finishes.
		_updateProcessor.process();
	}

	@PostMapping("/migrate-tenants")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void migrateTenants() {
		// Only the start is logged; completion shows as the 204 response, and a failure surfaces
		// as the exception from the service call.
		LOG.info("Starting migrateTenants.");
		// Republishing all tenants runs only after migrateTenants returns normally; if the
		// migration throws, nothing is republished.
		_tenantMigrationService.migrateTenants();
		// Republishing reads the tenants as left by the migration above, so this call must stay
		// after it.
		_adminInternalConnector.republishAllTenants();
	}

	@PostMapping("/cloud/migratePrivacySettings")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void migrateCloudPrivacySettings() {
		// Runs synchronously over all tenants in one request; a long migration keeps the HTTP call
		// open until it ends.
		_cloudVisibilityMigrationService.migratePrivacyForMultiTenant();
	}

	@PostMapping("/migrate-snowball")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void migrateSnowball() {
		// These three steps are not wrapped together, so a failure leaves earlier steps already
		// applied.
		LOG.info("Starting migrateSnowball.");
		// Channels, then posts, then news covers; a failure in one step skips the later ones.
		_channelMigrationService.migrateChannels();
		_postMigrationService.migratePosts();
		_newsCoverMigrationService.migrateNewsCovers();
	}
}
