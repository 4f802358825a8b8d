/*
 * Handles a PUT with a desired subscription state for one entity. convertTo maps it onto the like
 * module's SubscriptionState, LikeService stores a mapped state, and EntityOptionService then
 * reads the option back for the response. The constructor injects both services into final fields,
 * so the controller keeps no state between requests.
 */
package de.braretix.connect.api.entity.controller;

import com.google.common.collect.ImmutableSet;

import de.braretix.api.connect.common.IdCustomEditors;
import de.braretix.connect.api.entity.model.EntityOption;
import de.braretix.connect.api.entity.model.EntitySubscriptionState;
import de.braretix.connect.api.entity.service.EntityOptionService;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.like.business.LikeService;
import de.braretix.onx.like.shared.model.SubscriptionState;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Lets a user change their subscription to an entity and returns the resulting option.
 */
@RestController
@RequestMapping("${api.root}/v1/entity")
@Api(tags = {"Entity", "Entity Options"})
@ParametersAreNonnullByDefault
public class EntityOptionsController extends IdCustomEditors {

    // Used only for the write step; the shown code never reads subscription data through it.
    private final LikeService _likeService;
    // Supplies the option returned to the caller, which reflects whatever LikeService stored.
    private final EntityOptionService _entityOptionService;

    @Autowired
    public EntityOptionsController(
            LikeService likeService,
            EntityOptionService entityOptionService) {

        _likeService = likeService;
        _entityOptionService = entityOptionService;
    }

    @Nonnull
    @RequestMapping(value = "/{entityId}/options/subscription", method = RequestMethod.PUT)
    @ApiOperation("Update an user option of the given entity.")
    @ResponseBody
    public EntityOption setEntitySubscriptionOption(
            @AuthorizedContext
            AuthorizationContext authContext,
            @PathVariable
            EntityId entityId,
            @RequestBody
            EntitySubscriptionState nextState
    ) {
        // States without a mapping become null and skip the write, but the current option is still
        // returned.
        SubscriptionState subscriptionState = convertTo(nextState);
        if(subscriptionState != null) {
            // The single id is wrapped in a one-element set for the call, so each request changes
            // the subscription of exactly this entity.
            _likeService.setSubscriptionState(ImmutableSet.of(entityId), subscriptionState, authContext);
        }

        // Read after the write, so the response shows the stored state rather than the requested
        // one.
        return _entityOptionService.getSubscriptionOption(entityId, authContext);
    }

    // Each listed API constant maps to the SubscriptionState of the same name. For example,
    // SUBSCRIBED_WITHOUT_MAIL becomes SubscriptionState.SUBSCRIBED_WITHOUT_MAIL.
    @CheckForNull
    private SubscriptionState convertTo(EntitySubscriptionState desiredState) {
        // A null state throws NullPointerException from the switch. Any constant not listed below
        // maps to null.
        switch (desiredState) {
            case SUBSCRIBED:
                return SubscriptionState.SUBSCRIBED;
            case UNSUBSCRIBED:
                return SubscriptionState.UNSUBSCRIBED;
            case SUBSCRIBED_WITHOUT_MAIL:
                return SubscriptionState.SUBSCRIBED_WITHOUT_MAIL;
            // A constant added to EntitySubscriptionState without a case here would silently skip
            // the write in setEntitySubscriptionOption, with no error.
            default:
                return null;
        }
    }
}
