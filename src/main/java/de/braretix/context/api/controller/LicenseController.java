/*
 * Exposes a GET endpoint at /context/api/v1/license/check that takes no input and returns the
 * license client model loaded by the injected LicenseService.
 */
package de.braretix.context.api.controller;

import de.braretix.onx.license.business.LicenseService;
import de.braretix.onx.license.shared.model.LicenseClientModel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/context/api/v1/license")
public class LicenseController {

  private final LicenseService _licenseService;

  @Autowired
  public LicenseController(LicenseService licenseService) {
    this._licenseService = licenseService;
  }

  @GetMapping("/check")
  public LicenseClientModel check() {
    // Each request calls the service again, and nothing is cached in this controller.
    return _licenseService.loadLicenseClientModel();
  }

}
