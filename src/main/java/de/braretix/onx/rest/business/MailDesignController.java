/*
 * Exposes the mail design over REST at two levels, a global default and a per-tenant design, where
 * GET reads, PUT saves an update request and DELETE resets. Every handler first checks the
 * caller's AuthorizationContext, then calls MailDesignService and returns the resulting design as
 * a DTO. Global handlers require the static action for modifying the default design. Tenant
 * handlers require MANAGE permission on the tenant taken from that same context, so the tenant is
 * never chosen by the request itself.
 */
package de.braretix.onx.rest.business;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.common.shared.model.action.StaticPermissionAction;
import de.braretix.onx.mail.business.impl.MailDesignService;
import de.braretix.onx.mail.business.model.MailDesign;
import de.braretix.onx.mail.business.model.MailDesignDto;
import de.braretix.onx.mail.business.model.MailDesignUpdateRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/api/v1/mail-design")
public class MailDesignController {

    private final MailDesignService _mailDesignService;

    @Autowired
    public MailDesignController(final MailDesignService mailDesignService) {

        _mailDesignService = mailDesignService;
    }

    @GetMapping()
    public MailDesignDto getGlobalMailDesign(@AuthorizedContext final AuthorizationContext authCtx) {

        // Even reading the global design is gated by the same modify action as the PUT and DELETE
        // handlers, and the check runs before the service is called.
        authCtx.check(StaticAction.ADMIN_MODIFY_DEFAULT_DESIGN);
        final MailDesign design = _mailDesignService.getGlobalMailDesign();

        return design.toDto();
    }

    @PutMapping()
    public MailDesignDto saveGlobalMailDesign(
            @RequestBody final MailDesignUpdateRequest request,
            @AuthorizedContext final AuthorizationContext authCtx) {

        authCtx.check(StaticAction.ADMIN_MODIFY_DEFAULT_DESIGN);
        final MailDesign design = _mailDesignService.saveGlobalDesign(request);

        return design.toDto();
    }

    @DeleteMapping()
    public MailDesignDto resetGlobalMailDesign(@AuthorizedContext final AuthorizationContext authCtx) {

        authCtx.check(StaticAction.ADMIN_MODIFY_DEFAULT_DESIGN);
        // The design the service returns after the reset is mapped to a DTO just as a saved design
        // is.
        final MailDesign design = _mailDesignService.resetGlobalDesign();

        return design.toDto();
    }

    @GetMapping(value = "/tenant")
    public MailDesignDto getMailDesign(@AuthorizedContext final AuthorizationContext authCtx) {

        // The tenant id comes from the authorization context and not from a parameter, so the
        // permission check and the lookup always refer to the caller's own tenant.
        authCtx.check(authCtx.getTenantId(), StaticPermissionAction.MANAGE);
        final MailDesign design = _mailDesignService.getMailDesign(authCtx.getTenantId());

        return design.toDto();
    }

    @PutMapping(value = "/tenant")
    public MailDesignDto saveTenantDesign(@RequestBody MailDesignUpdateRequest request,
            @AuthorizedContext AuthorizationContext authCtx) {

        // The update request is applied to the caller's tenant, and the design the service hands
        // back is what the client receives.
        authCtx.check(authCtx.getTenantId(), StaticPermissionAction.MANAGE);
        final MailDesign updated = _mailDesignService.saveTenantDesign(authCtx.getTenantId(), request);

        return updated.toDto();
    }

    @DeleteMapping(value = "/tenant")
    public MailDesignDto resetTenantDesign(@AuthorizedContext AuthorizationContext authCtx) {

        authCtx.check(authCtx.getTenantId(), StaticPermissionAction.MANAGE);
        MailDesign globalDesign = _mailDesignService.resetTenantDesign(authCtx.getTenantId());

        return globalDesign.toDto();
    }

}
