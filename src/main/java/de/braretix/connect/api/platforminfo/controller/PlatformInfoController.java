/*
 * Exposes a GET endpoint under ${api.root}/v1/info that reports public platform details. It
 * gathers the system URL from ServerUrlUtil and computes the app-files base URL from protocol,
 * domain and a configured port. It adds a fixed minimum wrapper version, the feature toggles and
 * several switches from Settings. Each request builds a fresh PlatformInfo; nothing is cached
 * between calls.
 */
package de.braretix.connect.api.platforminfo.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.connect.api.platforminfo.factory.ApiFeatureToggleFactory;
import de.braretix.connect.api.platforminfo.model.PlatformInfo;
import de.braretix.onx.authorization.business.AuthorizationCheckContext;
import de.braretix.onx.authorization.business.AuthorizationContextProvider;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.business.ServerUrlUtil;
import de.braretix.onx.person.business.RegistrationService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.util.UriComponentsBuilder;

@RestController
@RequestMapping("${api.root}/v1/info")
@Api(tags = "Platform Info")
public class PlatformInfoController
{
    /**
     * Reported to clients as the minimum required wrapper version.
     */
    private static final String MINIMUM_REQUIRED_WRAPPER_VERSION = "1.0.0";
    
    @Autowired
    private ServerUrlUtil _serverUrlUtil;
    
    @Autowired
    private ApiFeatureToggleFactory _featureToggleFactory;
    
    @Autowired
    private Settings _settings;
    
    @Autowired
    private RegistrationService _registrationService;
    
    @Autowired
    private AuthorizationContextProvider _authContextProvider;
    
    @Nonnull
    @RequestMapping(
                    value = "",
                    method = RequestMethod.GET)
    @ApiOperation("Returns public information about this platform installation.")
    public PlatformInfo getPlatformInfo(@AuthorizedContext final AuthorizationCheckContext aAuthCtx)
    {
        final String baseUrl = this._serverUrlUtil.getSystemDomainPrefix();
        final String appFilesBaseUrl = buildAppFilesBaseUrl();
        // Arguments follow PlatformInfo's constructor order. Opt-in activation feeds account
        // activation, and the literal false fills registration-possible, so clients always see
        // registration as unavailable. Then come password reset and mobile tracking.
        return new PlatformInfo(
            baseUrl,
            appFilesBaseUrl,
            MINIMUM_REQUIRED_WRAPPER_VERSION,
            this._featureToggleFactory.create(),
            this._settings.isActivationViaOptInEnabled(),
            false,
            this._settings.isPasswordResetEnabled(),
            this._settings.isMobileTrackingEnabled());
    }
    
    @Nonnull
    private String buildAppFilesBaseUrl()
    {
        final UriComponentsBuilder builder = UriComponentsBuilder
            .newInstance()
            .scheme(this._serverUrlUtil.getSystemProtocol())
            .host(this._serverUrlUtil.getSystemDomain());
        
        final int port = this._settings.getAppFilesPort();
        if (port != 80 && port != 443)
        {
            builder.port(port);
        }
        
        return builder.build().toUriString();
    }
}
