/*
 * Manages the calling user's push notification registrations: create, update and delete. Create
 * and update both turn the request body into a PushTargetApp through PushRegistrations, which
 * picks the delivery protocol from the platform. They pass it with the auth context to
 * PushNotificationService. Each response is rebuilt from the request's device id, platform and app
 * name plus an id. For create, that id is the one the service returns; for update, it is the path
 * id.
 */
package de.braretix.connect.api.push.controller;

import de.braretix.api.connect.common.exception.NoSuchElementApiException;
import de.braretix.api.connect.common.model.ResponseStatus;
import de.braretix.connect.api.push.model.PushRegistration;
import de.braretix.connect.api.push.util.PushRegistrations;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.push.business.PushNotificationService;
import de.braretix.onx.push.shared.model.PushRegistrationId;
import de.braretix.onx.push.shared.model.PushTargetApp;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("${api.root}/v1/push")
@Api(tags = "Push Notification")
@ParametersAreNonnullByDefault
public class PushNotificationController {

    private final static Logger LOG = LoggerFactory.getLogger(PushNotificationController.class);

    private final PushNotificationService _pushNotificationService;

    @Autowired
    public PushNotificationController(final PushNotificationService pushNotificationService) {
        _pushNotificationService = pushNotificationService;
    }

    /**
     * Any id in the body is copied into the PushTargetApp, but the response carries the id the
     * service returned. If the body omitted appName, the response holds the default app name set
     * by PushRegistration's constructor. The log line is written only after the service call
     * returns.
     */
    @Nonnull
    @RequestMapping(value = "/registration", method = RequestMethod.POST)
    @ApiOperation(value = "Registers an app for receiving push notifications.", authorizations = @Authorization("oauth2"))
    public PushRegistration createPushTargetApp(@RequestBody final PushRegistration registration, @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
        final PushTargetApp app = PushRegistrations.appForRegistration(registration);
        final PushRegistrationId registrationId = _pushNotificationService.addPushTargetApp(app, authContext);

        LOG.info("Retrieved push target app registration from: {}:{}", registration.getPlatform(), registration.getAppName());

        return new PushRegistration(registrationId, registration.getDeviceId(), registration.getPlatform(), registration.getAppName());
    }

    /**
     * The path id picks the registration to change. The body's own id still goes into the
     * PushTargetApp, but the response uses the path id.
     */
    @Nonnull
    @RequestMapping(value = "/registration/{registrationId}", method = RequestMethod.PUT)
    @ApiOperation(value = "Updates an app's registration for receiving push notifications.", authorizations = @Authorization("oauth2"))
    public PushRegistration updatePushTargetApp(@PathVariable("registrationId") final PushRegistrationId registrationId,
                                                @RequestBody final PushRegistration registration,
                                                @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
        final PushTargetApp app = PushRegistrations.appForRegistration(registration);
        // A false result is turned into NoSuchElementApiException instead of a status value.
        if (_pushNotificationService.updatePushTargetApp(registrationId, app, authContext)) {
            return new PushRegistration(registrationId, registration.getDeviceId(), registration.getPlatform(), registration.getAppName());
        } else {
            throw new NoSuchElementApiException("No push target app registration by id " + registrationId);
        }
    }

    @Nonnull
    @ResponseBody
    @RequestMapping(value = "/registration/{registrationId}", method = RequestMethod.DELETE)
    @ApiOperation(value = "Unregisters an app for receiving push notifications.", authorizations = @Authorization("oauth2"))
    public ResponseStatus deletePushTargetApp(@PathVariable("registrationId") final PushRegistrationId registrationId, @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
        // A false result becomes ERROR here rather than an exception, unlike update, which throws
        // when the service returns false.
        return _pushNotificationService.removePushTargetApp(registrationId, authContext) ? ResponseStatus.SUCCESS : ResponseStatus.ERROR;
    }
}
