/*
 * Reports the health of the server's dependencies over two endpoints, one as plain text lines and
 * one as JSON. getHealthStatus runs the database, storage, permission and update-process checks in
 * that order. It adds an LDAP check only when a monitoring service was injected, and a just-import
 * check only when user-group import is enabled in the settings. Each test method turns its outcome
 * into OK or ERROR, and StatusBuilder collects the results, switching the overall state to failed
 * on any ERROR. Every request builds a fresh StatusBuilder, so calls share no result state.
 */
package de.braretix.onx.heartbeat.business;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.server.storage.StorageServerHelper;
import com.google.common.collect.Maps;

import de.braretix.onx.common.integration.persistence.DAOException;
import de.braretix.onx.heartbeat.integration.persistence.HeartbeatDAO;
import de.braretix.onx.migration.business.JustImportApiConnector;
import de.braretix.onx.monitoring.business.LdapMonitoringService;
import de.braretix.onx.monitoring.business.model.LdapConnectionError;
import de.braretix.onx.monitoring.business.model.LdapNotConfiguredException;
import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@SuppressWarnings("UnstableApiUsage")
public class HeartbeatController {
  private static final Logger LOG = LoggerFactory.getLogger(HeartbeatController.class);

  /**
   * Per-check outcome; its name() is the text shown in both the plain and JSON output.
   */
  public enum Status {OK, ERROR}

  private final HeartbeatDAO _heartbeatDao;
  private final Settings _settings;
  private final PermissionRequestConnector _permissionRequestConnector;
  private final JustImportApiConnector _justImportApiConnector;
  private final StorageServerHelper _storageServerHelper;
  private final JucoServerVersionService _jucoServerVersionService;
  /**
   * Null when no LDAP monitoring bean is available; getHealthStatus then omits the ldapConnection
   * entry entirely.
   */
  private final @Nullable LdapMonitoringService _ldapMonitoringService;

  @Autowired
  public HeartbeatController(final HeartbeatDAO heartbeatDao,
                             final Settings settings,
                             final PermissionRequestConnector permissionRequestConnector,
                             final JustImportApiConnector justImportApiConnector,
                             final StorageServerHelper storageServerHelper,
                             final JucoServerVersionService jucoServerVersionService,
                             @Nullable final LdapMonitoringService ldapMonitoringService) {
    _heartbeatDao = heartbeatDao;
    _settings = settings;
    _permissionRequestConnector = permissionRequestConnector;
    _justImportApiConnector = justImportApiConnector;
    _storageServerHelper = storageServerHelper;
    _jucoServerVersionService = jucoServerVersionService;
    _ldapMonitoringService = ldapMonitoringService;
  }

  @RequestMapping(value = "/rest/heartbeat", method = {RequestMethod.GET, RequestMethod.HEAD})
  public void getHeartBeat(final HttpServletRequest request, final HttpServletResponse response)
    throws IOException {
    // Set the content type to plain text. Response will tell if we are
    // ok, or NOK.
    response.setContentType("text/plain");
    response.addHeader("Allow", "GET, HEAD");

    // The mapping already limits requests to GET and HEAD; this repeats the rule inside the method
    // and answers anything else with 405 plus the Allow header set above.
    if (!"GET".equals(request.getMethod()) && !"HEAD".equals(request.getMethod())) {
      response.getOutputStream().print("Method not allowed");
      response.setStatus(405);
      return;
    }

    // The body holds one service:STATUS line per check, for example database:OK followed by
    // storage:ERROR; any ERROR makes the status 500, otherwise it is 200.
    final StatusBuilder result = getHealthStatus();
    response.getOutputStream().print(result._resultBuilder.toString());
    response.setStatus(result._ok ? 200 : 500);
  }

  private StatusBuilder getHealthStatus() {
    final StatusBuilder result =
        new StatusBuilder()
            .addStatus("database", testDatabase())
            .addStatus("storage", testStorage())
            .addStatus("permission", testPermission())
            .addStatus("updateProcesses", testUpdateProcesses());

    // These entries appear only under their conditions, so consumers cannot rely on a fixed set of
    // component names.
    if (_ldapMonitoringService != null) {
      result.addStatus("ldapConnection", testLDAPConnection());
    }

    if (_settings.isImportUserGroupsEnabled()) {
      result.addStatus("just-import", testJustImport());
    }
    return result;
  }

  /**
   * Spring Boot Actuator like health endpoint.
   */
  @RequestMapping(
      value = "/rest/heartbeat/json",
      method = {RequestMethod.GET, RequestMethod.HEAD},
      produces = MediaType.APPLICATION_JSON_VALUE)
  public ResponseEntity<Map<String, Object>> health() {
    final StatusBuilder healthStatus = getHealthStatus();
    // status is UP only while no check reported ERROR; components maps each check name to OK or
    // ERROR. Map.of and Map.copyOf give immutable maps with unspecified iteration order, so JSON
    // field order can vary.
    final Map<String, Object> resultMap =
        Map.of(
            "status",
            healthStatus._httpStatus == HttpStatus.OK ? "UP" : "DOWN",
            "components",
            Map.copyOf(healthStatus._statusMap));
    return ResponseEntity.status(healthStatus._httpStatus).body(resultMap);
  }

  private Status testStorage() {
    try {
      _storageServerHelper.checkHealth();
      return Status.OK;
    } catch (RuntimeException e) {
      return handleException("error checking storage", e);
    }
  }

  /**
   * Collects results in two forms at once: text lines for the plain endpoint and a map for JSON.
   * _ok and _httpStatus start healthy and only ever move to failed, so a single ERROR fails the
   * whole report.
   */
  private static final class StatusBuilder {
    private final StringBuilder _resultBuilder = new StringBuilder();
    private final Map<String, Object> _statusMap = Maps.newHashMap();
    private boolean _ok = true;
    private HttpStatus _httpStatus = HttpStatus.OK;

    StatusBuilder addStatus(final String service, final Status status) {
      // The text keeps every call in order, while the map keeps only the last status per service
      // name; the shown callers use distinct names.
      _resultBuilder.append(service).append(":").append(status.name()).append("\n");
      _statusMap.put(service, status.name());
      switch (status) {
        case OK:
          break;
        case ERROR:
          _ok = false;
          _httpStatus = HttpStatus.INTERNAL_SERVER_ERROR;
          break;
      }
      return this;
    }
  }

  private Status testDatabase() {
    try {
      // Any successful query counts as healthy; only SQLException and DAOException are caught, so
      // other failures propagate.
      _heartbeatDao.selectNow();
      return Status.OK;
    } catch (SQLException e) {
      return handleException("Heartbeat DAO request failed on SQL level", e);
    } catch (DAOException e) {
      return handleException("Heartbeat DAO request failed on DAO level", e);
    }
  }

  private Status testUpdateProcesses() {
    try {
      // An unfinished update process yields ERROR without a log entry; the broad catch turns any
      // failure of the query itself into a logged ERROR.
      return _jucoServerVersionService.getAllUpdateProcessesFinished() ? Status.OK : Status.ERROR;
    } catch (Exception e) {
      return handleException("Heartbeat update processes failed", e);
    }
  }

  /**
   * Logs with the stack trace and always yields ERROR, so callers can return its result straight
   * from a catch block.
   */
  private Status handleException(final String message, final Exception e) {
    LOG.error(message, e);
    return Status.ERROR;
  }

  private Status testPermission() {
    // Catches nothing, so an exception from heartbeat() leaves getHealthStatus without a report
    // instead of becoming ERROR.
    return _permissionRequestConnector.heartbeat() ? Status.OK : Status.ERROR;
  }

  private Status testJustImport() {
    try {
      _justImportApiConnector.checkHealth();
      return Status.OK;
    } catch (RuntimeException e) {
      return handleException("Health check for just-import failed", e);
    }
  }

  private Status testLDAPConnection() {
    try {
      // Repeats the caller's null check; with no service, or with any connection errors reported,
      // control reaches the final ERROR, while a missing LDAP configuration counts as OK.
      if(_ldapMonitoringService != null) {
        final List<LdapConnectionError> errors = _ldapMonitoringService.checkLdapConnection();
        if (errors.isEmpty()) {
          return Status.OK;
        }
      }
    } catch (LdapNotConfiguredException e) {
      // Not configured - that's ok
      return Status.OK;
    }
    return Status.ERROR;
  }
}
