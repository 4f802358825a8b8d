package de.braretix.connect.api.update.controller;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;

import de.braretix.connect.api.update.model.UpdateInfo;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Numbers;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.message.business.MessageService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.Authorization;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * This controller returns information about updates.
 * The server's answer contains information about updates, especially about
 * unread conversations, and also about the interval in which the next update is expected.
 */
@Controller
@RequestMapping(value = "${api.root}/v1/updates")
@Api(tags = "Updates")
public class UpdatesController {

    @Autowired
    private MessageService _messageService;
    @Autowired
    private Settings _settings;

    @Nonnull
    @ResponseBody
    @RequestMapping(method = RequestMethod.GET)
    @ApiOperation(value = "Returns information about updates.",
                  authorizations = @Authorization("oauth2"))
    public UpdateInfo get(@Nonnull @AuthorizedContext final AuthorizationCheckContextWithUserId authContext) {
        PersonId currentUser = authContext.getUserId();
        TenantId tenantId = authContext.getTenantId();

        int unreadConversations = _messageService.getUnreadConversationsCountForPerson(currentUser,
                                                                                       tenantId);
        int updateInterval = determineUpdateInterval();

        return new UpdateInfo(unreadConversations, updateInterval);
    }

    private int determineUpdateInterval() {
        long tenantInterval = _settings.getClientPollingInterval();
        return Numbers.longToInt(TimeUnit.SECONDS.toMillis(tenantInterval));
    }
}
