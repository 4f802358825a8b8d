/*
 * Exposes one read-only HTTP GET endpoint that returns the license client model. It passes no
 * parameters or authorization context and hands all the work to the injected license service.
 */
package de.braretix.context.api.controller;

import de.braretix.onx.license.business.LicenseService;
import de.braretix.onx.license.shared.model.LicenseClientModel;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/context/api/v1/license")
@ParametersAreNonnullByDefault
public class LicenseController {
    private final LicenseService _licenseService;

    @Autowired
    public LicenseController(LicenseService licenseService) {
        _licenseService = licenseService;
    }

    @GetMapping("/check")
    public LicenseClientModel check() {
        // The model goes back to the caller as the service loaded it, with no caching, checks or
        // changes added here.
        return _licenseService.loadLicenseClientModel();
    }
}
