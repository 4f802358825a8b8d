/*
 * Serves host properties to the client in the language of the current HTTP request. The one method
 * takes the request bound to the calling thread and lets the locale resolver pick a language from
 * it. It then asks the host properties service for the bean that matches that language. Spring
 * builds it as a service and injects both collaborators through the constructor.
 */
package com.ellebex.toro.server;

import com.ellebex.toro.util.client.HostPropertiesController;

import de.braretix.onx.common.business.HostPropertiesService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.presentation.server.JucoLocaleResolver;
import de.braretix.onx.common.shared.model.HostPropertiesBean;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
@ParametersAreNonnullByDefault
public class HostPropertiesControllerImpl implements ServerEventHandler, HostPropertiesController {

	private final JucoLocaleResolver   _localeResolver;
	private final HostPropertiesService _service;

	@Autowired
    public HostPropertiesControllerImpl(final JucoLocaleResolver localeResolver, final HostPropertiesService	 service) {
        _localeResolver = localeResolver;
        _service = service;
    }

	@Override
	public HostPropertiesBean getHostPropertiesBean() {
		// currentRequestAttributes throws IllegalStateException when no request is bound to the
		// thread, so this works only while a servlet request is being handled.
		return _service.getHostPropertiesForLocale(_localeResolver.resolveLanguage(((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest()));
	}
}
