/*
 * Serves two GET endpoints that download member lists as CSV files named with the current time.
 * Each handler resolves the caller's authorization context from the request and builds a
 * time-stamped file name. It then hands exportCSV a supplier that asks CSVExportService for the
 * text. exportCSV fetches the text first, then sets the content type and attachment header and
 * writes a byte order mark followed by the data. Login, permission and other runtime failures are
 * mapped to error statuses.
 */
package de.braretix.onx.export.csv;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.export.csv.server.CSVExportService;
import de.braretix.toolbox.http.ContentDispositionUtil;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
public class CSVExportController {

  /**
   * Written ahead of every export so that readers that check for a byte order mark decode the file
   * as UTF-8.
   */
  public static final String UTF_8_BOM = "\uFEFF";

  /**
   * Two-digit day, month and year, then hour and minute, so the generated file names contain no
   * colon or slash.
   */
  public static final String FILENAME_DATETIME_FORMAT = "dd.MM.yy_HH.mm";
  public static final String CSV_CONTENT_TYPE = "text/comma-separated-values; charset=utf-8";

  private static final Logger LOGGER = LoggerFactory.getLogger(CSVExportController.class);

  private final SessionAuthorizationContextProvider _authorizationContextProvider;
  private final CSVExportService _csvExportService;

  @Autowired
  public CSVExportController(
    final SessionAuthorizationContextProvider authorizationContextProvider,
    final CSVExportService csvExportService
  ) {
    _authorizationContextProvider = authorizationContextProvider;
    _csvExportService = csvExportService;
  }

  /**
   * A new formatter per call, since SimpleDateFormat holds mutable state and must not be shared
   * between request threads; it uses the server's default time zone.
   */
  protected static String getDateTimeFilename() {
    return new SimpleDateFormat(FILENAME_DATETIME_FORMAT).format(new Date());
  }

  @RequestMapping(value = "/export/platformMembers", method = RequestMethod.GET)
  public void exportPlatformMembersAsCSV(
    final HttpServletRequest request, final HttpServletResponse response) throws IOException {
    // Resolved outside exportCSV, so anything thrown here is not turned into an error status by
    // exportCSV's catch clauses but leaves this handler.
    final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser(request, response);
    final var outputName = "export_platform_members_" + getDateTimeFilename() + ".csv";
    // The supplier delays the service call until it runs inside exportCSV's try block, where its
    // exceptions become status codes.
    exportCSV(response, () -> _csvExportService.getPlatformMembersAsCSV(authCtx), outputName);
  }

  @RequestMapping(value = "/export/tenantMembers", method = RequestMethod.GET)
  public void exportTenantMembersAsCSV(
    final HttpServletRequest request, final HttpServletResponse response) throws IOException {
    final AuthorizationContext authCtx = _authorizationContextProvider.getAuthorizationContextForCurrentUser(request, response);
    final var outputName = "export_tenant_members_" + getDateTimeFilename() + ".csv";
    exportCSV(response, () -> _csvExportService.getTenantMembersAsCSV(authCtx), outputName);
  }

  private void exportCSV(
    final HttpServletResponse response, final Supplier<String> csvData, final String filename
  ) throws IOException {
    try {
      // Read before the response becomes a CSV file, so that a refusal is answered with its status.
      final String csv = csvData.get();
      response.setContentType(CSV_CONTENT_TYPE);
      ContentDispositionUtil.setContentDispositionAttachment(response::setHeader, filename);
      response.getWriter()
        .append(UTF_8_BOM)
        .append(csv)
        .flush();
    } catch (final NotLoggedInException e) {
      // A caller without a login gets 404 and a logged-in caller lacking rights gets 403; these
      // clauses sit before RuntimeException so the broader clause does not take them first.
      response.sendError(HttpServletResponse.SC_NOT_FOUND);
    } catch (final PermissionDeniedException e) {
      response.sendError(HttpServletResponse.SC_FORBIDDEN);
    } catch (final RuntimeException e) {
      // Any other runtime failure is logged with its stack trace and answered with 500; an
      // IOException from writing is not caught here and leaves the method.
      LOGGER.error("Error exporting members", e);
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }
  }

}
