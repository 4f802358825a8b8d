/*
 * Exposes a health endpoint that probes each backing dependency (database, two caches, Solr,
 * storage, Thumbor, Redis and several internal services) and reports one OK or ERROR entry per
 * component. Both request handlers call getHealthStatus, which runs the probes one after another
 * in a fixed order and feeds each result into a fresh StatusBuilder. The plain-text handler prints
 * the builder's lines, and the JSON handler turns its map into an UP/DOWN document. Most probes
 * catch their expected failures and turn them into ERROR through handleException, which logs them,
 * so such a failure does not stop later checks. Two probes run only when the matching setting is
 * enabled.
 */
package de.braretix.onx.heartbeat.business;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.cache.ehcache.EhCacheHeartbeatService;
import com.ellebex.toro.cache.memcached.MemcachedClientCache;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.google.common.collect.Maps;

import de.braretix.onx.ada.AdminInternalConnector;
import de.braretix.onx.chat.business.ChatServiceInternalApiConnector;
import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.drive.business.DriveInternalApiConnector;
import de.braretix.onx.heartbeat.integration.persistence.HeartbeatDAO;
import de.braretix.onx.migration.business.JustImportApiConnector;
import de.braretix.onx.people.business.PeopleInternalApiConnector;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.thumbor.business.ThumborService;
import de.braretix.onx.wiki.business.WikiInternalApiConnector;
import de.braretix.permission.client.rest.PermissionRequestConnector;
import de.braretix.session.RedisHealthService;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrServerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.dao.DataAccessException;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.client.RestClientException;

@Controller
@ParametersAreNonnullByDefault
public class HeartbeatController {

	private static final Logger LOG = LoggerFactory.getLogger(HeartbeatController.class);
	private final AdminInternalConnector _adminInternalConnector;
	private final HeartbeatDAO _heartbeatDao;
	private final MemcachedClientCache _memcachedClient;
	private final EhCacheHeartbeatService _ehCacheHeartbeatService;
	/**
	 * Both Solr clients are pinged, and the solr entry is OK only if both answer.
	 */
	private final SolrClient _readSolrServer;
	private final SolrClient _writeSolrServer;
	private final ThumborService _thumborService;
	private final Settings _settings;
	private final PeopleInternalApiConnector _peopleInternalApiConnector;
	private final PermissionRequestConnector _permissionRequestConnector;
	/**
	 * Empty when no import connector bean is available; testJustImport then reports ERROR, but
	 * only if user-group import is enabled.
	 */
	private final Optional<JustImportApiConnector> _justImportApiConnector;
	private final DriveInternalApiConnector _driveInternalApiConnector;
	private final WikiInternalApiConnector _wikiInternalApiConnector;
	private final StorageServerHelper _storageServerHelper;
	private final AuthenticationInternalApiConnector _authenticationApiConnector;
	private final RedisHealthService _redisHealthService;
	private final JucoServerVersionService _jucoServerVersionService;
	private final ChatServiceInternalApiConnector _chatServiceInternalApiConnector;

	@Autowired
	public HeartbeatController(AdminInternalConnector adminInternalConnector, final HeartbeatDAO heartbeatDao,
							   final MemcachedClientCache memcachedClient,
							   final EhCacheHeartbeatService ehCacheHeartbeatService,
							   @Qualifier("readSolrServer") final SolrClient readSolrServer,
							   @Qualifier("writeSolrServer") final SolrClient writeSolrServer,
							   final ThumborService thumborService, final Settings settings,
							   final PeopleInternalApiConnector peopleInternalApiConnector,
							   final PermissionRequestConnector permissionRequestConnector,
							   final Optional<JustImportApiConnector> justImportApiConnector,
							   final DriveInternalApiConnector driveInternalApiConnector,
							   final WikiInternalApiConnector wikiInternalApiConnector,
							   final StorageServerHelper storageServerHelper,
							   final AuthenticationInternalApiConnector authenticationApiConnector,
							   final RedisHealthService redisHealthService,
							   final JucoServerVersionService jucoServerVersionService,
							   final ChatServiceInternalApiConnector chatServiceInternalApiConnector) {
		_adminInternalConnector = adminInternalConnector;
		_heartbeatDao = heartbeatDao;
		_memcachedClient = memcachedClient;
		_ehCacheHeartbeatService = ehCacheHeartbeatService;
		_readSolrServer = readSolrServer;
		_writeSolrServer = writeSolrServer;
		_thumborService = thumborService;
		_settings = settings;
		_peopleInternalApiConnector = peopleInternalApiConnector;
		_permissionRequestConnector = permissionRequestConnector;
		_justImportApiConnector = justImportApiConnector;
		_driveInternalApiConnector = driveInternalApiConnector;
		_wikiInternalApiConnector = wikiInternalApiConnector;
		_storageServerHelper = storageServerHelper;
		_authenticationApiConnector = authenticationApiConnector;
		_redisHealthService = redisHealthService;
		_jucoServerVersionService = jucoServerVersionService;
		_chatServiceInternalApiConnector = chatServiceInternalApiConnector;
	}

	/**
	 * Plain-text variant: the body holds one "name:STATUS" line per probe, and the HTTP status is
	 * 200 only if every probe returned OK, otherwise 500.
	 */
	@RequestMapping(value = "/rest/heartbeat", method = { RequestMethod.GET, RequestMethod.HEAD })
	public void getHeartBeat(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
		response.setContentType("text/plain");
		//  set allow header
		response.addHeader("Allow", "GET, HEAD");

		// Any other method is answered with 405 and a short text body, after the Allow header
		// above has been set.
		if (!"GET".equals(request.getMethod()) && !"HEAD".equals(request.getMethod())) {
			response.getOutputStream().print("Method not allowed");
			response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			return;
		}

		// Probes run synchronously on every request, so response time is the sum of all dependency
		// round trips.
		final StatusBuilder result = getHealthStatus();

		// For example, database OK and cache failing gives "database:OK\ncache:ERROR\n..."
		// followed by status 500.
		response.getOutputStream().print(result._resultBuilder.toString());
		response.setStatus(result._ok ? HttpServletResponse.SC_OK : HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}

	/**
	 * Builds a new StatusBuilder per call, so no state is shared between requests; the two
	 * optional probes are appended last.
	 */
	private StatusBuilder getHealthStatus() {
		final StatusBuilder result = new StatusBuilder()
				.addStatus("database", testDatabase())
				.addStatus("cache", testMemcached())
				.addStatus("ehcache", testEhcache())
				.addStatus("solr", testSolr())
				.addStatus("storage", testStorage())
				.addStatus("thumbor", testThumbor())
				.addStatus("redis", testRedis());

		result.addStatus("admin", testAdminApp());

		result.addStatus("people", testPeople())
				.addStatus("permission", testPermission())
				.addStatus("drive", testDrive())
				.addStatus("wiki", testWiki())
				.addStatus("chat", testChat())
				.addStatus("updateProcesses", testUpdateProcesses())

		;

		// With import enabled and ADFS disabled, "just-import" is added and "authentication" does
		// not appear at all.
		if (_settings.isImportUserGroupsEnabled()) {
			result.addStatus("just-import", testJustImport());
		}

		if (_settings.isAdfsEnabled()) {
			result.addStatus("authentication", testAuthentication());
		}
		return result;
	}

	/**
	 * JSON variant: for example
	 * {"status":"DOWN","components":{"database":"OK","solr":"ERROR",...}} with HTTP 500; map
	 * iteration order is not fixed, unlike the text variant.
	 */
	@RequestMapping(value = "/rest/heartbeat/json", method = { RequestMethod.GET, RequestMethod.HEAD }, produces = MediaType.APPLICATION_JSON_VALUE)
	public ResponseEntity<Map<String, Object>> health() {
		final StatusBuilder healthStatus = getHealthStatus();

		// Overall status comes from _httpStatus, which is OK exactly when no probe reported ERROR.
		final Map<String, Object> resultMap = Map.of(
			"status", healthStatus._httpStatus == HttpStatus.OK ? "UP" : "DOWN",
			"components", Map.copyOf(healthStatus._statusMap)
		);

		return ResponseEntity
			.status(healthStatus._httpStatus)
			.body(resultMap);
	}

	@Nonnull
	private Status testStorage() {
		try {
			_storageServerHelper.checkHealth();
			return Status.OK;
		} catch (RuntimeException e) {
			return handleException("error checking storage", e);
		}
	}

	/**
	 * Helper class that helps building the status result page.
	 */
	@ParametersAreNonnullByDefault
	private static class StatusBuilder {
		/**
		 * Text output keeps probe order; each line ends with a newline.
		 */
		private final StringBuilder _resultBuilder = new StringBuilder();
		/**
		 * Keyed by service name, so a repeated name would keep only its last status here while the
		 * text gets both lines.
		 */
		private final Map<String, Object> _statusMap = Maps.newHashMap();
		/**
		 * _ok and _httpStatus are only ever switched from healthy to error, never back, so a
		 * single ERROR makes the whole result fail regardless of later OKs.
		 */
		private boolean _ok = true;
		private HttpStatus _httpStatus = HttpStatus.OK;

		@Nonnull
		StatusBuilder addStatus(String service, Status status) {
			_resultBuilder.append(service).append(":").append(status.name()).append("\n");
			_statusMap.put(service, status.name());
			// Only ERROR changes state; OK leaves the flags as they were.
			switch (status) {
				case ERROR:
					_ok = false;
					_httpStatus = HttpStatus.INTERNAL_SERVER_ERROR;
					break;
				case OK:
					break;
			}
			return this;
		}
	}

	@Nonnull
	private Status testAdminApp() {
		try {
			_adminInternalConnector.getHealth();
			return Status.OK;
		} catch (RuntimeException e) {
			return handleException("Health check for just-admin failed", e);
		}
	}

	@Nonnull
	private Status testEhcache() {
		try {
			// A false result maps to ERROR without any log entry; only an exception is logged.
			return _ehCacheHeartbeatService.isAlive() ? Status.OK : Status.ERROR;
		} catch (RuntimeException e) {
			return handleException("error checking ehcache", e);
		}
	}

	@Nonnull
	private Status testDatabase() {
		try {
			// Only SQL and DAO failures are turned into ERROR here; any other exception leaves
			// this method.
			_heartbeatDao.selectNow();
			return Status.OK;
		} catch (SQLException e) {
			return handleException("Heartbeat DAO request failed on SQL level", e);
		} catch (DAOException e) {
			return handleException("Heartbeat DAO request failed on DAO level", e);
		}
	}

	@Nonnull
	private Status testUpdateProcesses() {
		try {
			// Catches every Exception; unfinished update processes give ERROR without a log entry.
			return _jucoServerVersionService.getAllUpdateProcessesFinished() ? Status.OK : Status.ERROR;
		} catch (Exception e) {
			return handleException("Heartbeat update processes failed", e);
		}
	}

	@Nonnull
	private Status testMemcached() {
		try {
			// testCache signals failure through checked exceptions, and each kind gets its own log
			// message.
			_memcachedClient.testCache();
			return Status.OK;
		} catch (InterruptedException e) {
			return handleException("Heartbeat cache request failed due to thread interruption", e);
		} catch (ExecutionException e) {
			return handleException("Heartbeat cache request failed due to execution", e);
		} catch (TimeoutException e) {
			return handleException("Heartbeat cache request failed due to timeout", e);
		}
	}

	@Nonnull
	private Status testSolr() {
		try {
			// Read is pinged first; if it fails, the write client is not pinged in this call.
			_readSolrServer.ping();
			_writeSolrServer.ping();
			return Status.OK;
		} catch (SolrServerException | IOException e) {
			return handleException("Heartbeat Solr request failed", e);
		}
	}

	@Nonnull
	private Status testThumbor() {
		try {
			_thumborService.checkHealth();
			return Status.OK;
		} catch (RestClientException | ServiceException e) {
			return handleException("Heartbeat Thumbor request failed", e);
		}
	}

	/**
	 * Logs at error level with the stack trace and returns ERROR, so callers can return its result
	 * directly.
	 */
	@Nonnull
	private Status handleException(final String message, final Exception e) {
		LOG.error(message, e);
		return Status.ERROR;
	}

	@Nonnull
	private Status testPeople() {
		// No exception handling here: false maps to ERROR, and an exception from the connector
		// propagates out of getHealthStatus and the request handler.
		return _peopleInternalApiConnector.available() ? Status.OK : Status.ERROR;
	}

	@Nonnull
	private Status testPermission() {
		// As with people, only the boolean result is mapped; exceptions are not caught.
		return _permissionRequestConnector.heartbeat() ? Status.OK : Status.ERROR;
	}

	@Nonnull
	private Status testWiki() {
		try {
			_wikiInternalApiConnector.checkHealth();
			return Status.OK;
		} catch (RuntimeException e) {
			return handleException("Health check for just-wiki failed", e);
		}
	}

	@Nonnull
	private Status testDrive() {
		try {
			_driveInternalApiConnector.checkHealth();
			return Status.OK;
		} catch (RuntimeException e) {
			return handleException("Health check for just-drive failed", e);
		}
	}

	@Nonnull
	private Status testAuthentication() {
		try {
			_authenticationApiConnector.checkHealth();
			return Status.OK;
		} catch (RuntimeException e) {
			return handleException("Health check for just-authentication failed", e);
		}
	}

	@Nonnull
	private Status testJustImport() {
		try {
			// An empty Optional becomes a ServiceException, an unchecked type that the
			// RuntimeException clause below turns into ERROR just like a failed remote check.
			_justImportApiConnector.orElseThrow(() -> new ServiceException("Import api connector not configured")).checkHealth();
			return Status.OK;
		} catch (RuntimeException e) {
			return handleException("Health check for just-import failed", e);
		}
	}

	@Nonnull
	private Status testRedis() {
		try {
			_redisHealthService.checkHealth();
			return Status.OK;
		} catch (final DataAccessException | RedisHealthService.RedisHealthException e) {
			return handleException("Health check for Redis failed", e);
		}
	}

	@Nonnull
	private Status testChat() {
		try {
			_chatServiceInternalApiConnector.checkHealth();
			return Status.OK;
		} catch (RuntimeException e) {
			return handleException("Health check for Chat failed", e);
		}
	}

	/**
	 * addStatus treats ERROR as failing and OK as passing; these are the only two values.
	 */
	public enum Status {
		OK,
		ERROR
	}

}
