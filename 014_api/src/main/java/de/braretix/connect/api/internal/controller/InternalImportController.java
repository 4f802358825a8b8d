package de.braretix.connect.api.internal.controller;

import de.braretix.onx.migration.business.ImportServiceQueue;

import io.swagger.annotations.ApiOperation;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

import springfox.documentation.annotations.ApiIgnore;

/**
 * Controller under /internal/import, left out of the generated API docs, with a single endpoint
 * that triggers the import queue.
 */
@ParametersAreNonnullByDefault
@ApiIgnore
@RestController
@RequestMapping("/internal/import")
public class InternalImportController {

    private final ImportServiceQueue _importServiceQueue;

    @Autowired
    public InternalImportController(ImportServiceQueue importServiceQueue) {
        _importServiceQueue = importServiceQueue;
    }

    /**
     * Mapped to GET, so every GET to /internal/import/startImport calls startImport again; the
     * handler returns no body.
     */
    @ApiOperation(value = "Start the import queue.")
    @RequestMapping(method = RequestMethod.GET, path = "/startImport")
    public void startImport() {
        _importServiceQueue.startImport();
    }
}
