/*
 * Serves the member group export's consumer lag metrics over HTTP. It answers 200 with the metrics
 * object from the optional metrics service, or 500 with no body and a logged warning when no such
 * service is wired in.
 */
package de.braretix.onx.monitoring.controller;

import de.braretix.onx.export.ldap.metrics.business.LDAPMemberGroupMetricsService;
import de.braretix.onx.export.ldap.metrics.model.MemberExportConsumerLagMetrics;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller for monitoring member group exports.
 *
 */
@Controller
@ParametersAreNonnullByDefault
public class MemberGroupExportMonitoringController {
    private static final Logger LOG = LoggerFactory.getLogger(MemberGroupExportMonitoringController.class);

    /**
     * Optional injection means a missing metrics service bean leaves this field null. The endpoint
     * then reports the export as not configured instead of the context failing to start.
     */
    @Autowired(required = false)
    @CheckForNull
    private LDAPMemberGroupMetricsService _metricsService;

    /**
     * Retrieves the the consumer metrics from the {@link LDAPMemberGroupMetricsService}.
     *
     * @return the consumer metrics if available; else status 500
     */
    @RequestMapping("/monitoring/membergroupexport/consumerLag")
    @ResponseBody
    @Nonnull
    public ResponseEntity<MemberExportConsumerLagMetrics> getLagMetrics() {
        if (_metricsService != null) {
            // The metrics are fetched anew on each request and returned as they are. The mapping
            // names no HTTP method, so any method reaches this handler.
            return new ResponseEntity<>(_metricsService.getConsumerMetrics(), HttpStatus.OK);
        }

        LOG.warn("Tried retrieving lag metrics for member group export consumers, but member group export is not configured.");
        return new ResponseEntity<>(HttpStatus.INTERNAL_SERVER_ERROR);
    }
}
