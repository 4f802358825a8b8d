/*
 * Exposes one internal DELETE endpoint that forwards the tenant from the path to
 * PersonSettingService.deleteHomeScreenApps.
 */
package de.braretix.api.connect.internal.controller;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.business.PersonSettingService;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Hidden
@RestController
@RequestMapping("/internal/")
public class InternalController {

	private final PersonSettingService _personSettingsService;

	@Autowired
	public InternalController(final PersonSettingService personSettingsService) {
		_personSettingsService = personSettingsService;
	}

	@Operation(description = "Used to reset all custom home screens positions for given tenant back to default home"
			+ " screen positions defined in ADA.")
	@DeleteMapping("home-screen-app-positions/{tenantId}")
	public void deleteHomeScreenApps(@PathVariable("tenantId") final TenantId tenantId) {
		_personSettingsService.deleteHomeScreenApps(tenantId);
	}
}
