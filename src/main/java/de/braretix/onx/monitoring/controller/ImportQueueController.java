/*
 * Exposes a GET health endpoint that reports the last import's outcome only through the HTTP
 * status, with an empty body: 503 when the injected status flag reports failure, otherwise 204.
 */
package de.braretix.onx.monitoring.controller;

import de.braretix.onx.monitoring.business.ImportQueueStatusFlag;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@ParametersAreNonnullByDefault
public class ImportQueueController {

	private final ImportQueueStatusFlag _statusService;

	public ImportQueueController(ImportQueueStatusFlag statusService) {
		_statusService = statusService;
	}

	@RequestMapping(value = "/monitoring/importQueue/lastImportStatus", method = RequestMethod.GET)

	public ResponseEntity<String> getLastImportStatus() {
		final HttpStatus responseStatus;
		// The flag is read on every request, so the reported status follows the flag's current
		// value and this controller keeps no state of its own.
		if (_statusService.isFailed()) {
			responseStatus = HttpStatus.SERVICE_UNAVAILABLE;
		} else {
			responseStatus = HttpStatus.NO_CONTENT;
		}
		return ResponseEntity.status(responseStatus).build();
	}

}
