/*
 * Answers whether a version string sent by the frontend matches the running server version,
 * ignoring the build number in the comparison. The endpoint is hidden from the generated API
 * documentation and takes its full path from the method mapping, since the class has no base path.
 */
package de.braretix.api.context.controller;

import de.braretix.onx.server.business.JucoServerVersionService;
import de.braretix.onx.server.model.JucoVersion;

import io.swagger.v3.oas.annotations.Hidden;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Hidden
public class VersionController {

  private final JucoServerVersionService _versionService;

  public VersionController(
          final JucoServerVersionService versionService
  ) {
    _versionService = versionService;
  }

  @GetMapping(path = "/context/api/v1/upToDateVersion")
  public boolean upToDate(
          @RequestParam("version") final String frontendVersion
  ) {
    // Two versions that differ only in their build number count as equal here, so a frontend is
    // reported up to date after a server rebuild that changed nothing else.
    return JucoVersion.areEqualWithoutBuildNumber(
            _versionService.getCurrentVersion(),
            frontendVersion
    );
  }
}
