/*
 * Tells a frontend whether its version matches the server's. The one hidden GET endpoint compares
 * the two version strings while ignoring build numbers, and returns true only when they compare as
 * equal.
 */
package de.braretix.context.api.controller;

import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.model.JucoVersion;

import io.swagger.v3.oas.annotations.Hidden;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@ParametersAreNonnullByDefault
@RestController
@Hidden
public class VersionController {
  private final JucoServerVersionService _versionService;

  public VersionController(final JucoServerVersionService versionService) {
    _versionService = versionService;
  }

  @GetMapping("/context/api/v1/upToDateVersion")
  public boolean upToDate(@RequestParam("version") final String frontendVersion) {
    // A frontend whose version differs from the server's only in the build number still gets true.
    return JucoVersion.compareWithoutBuildNumber(_versionService.getCurrentVersion(), frontendVersion) == 0;
  }
}
