/*
 * Takes, per receiver, the chats to report by mail and passes each receiver's chat list with that
 * receiver's loaded person record to the chat mail service; a second endpoint returns the default
 * mail notification setting for the PROFILE role. The receiver keys are parsed twice: once to load
 * all persons in one batch, then again per entry to find that receiver in the loaded map.
 */
package de.braretix.onx.rest.business;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.ProfileConfigService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.mail.business.ChatMailService;
import de.braretix.onx.mail.business.model.ChatInfo;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * Provides rest endpoints for mail notifications of available chats aka emails from new chat messages.
 *
 */
@RestController
@ParametersAreNonnullByDefault
@RequestMapping(path = "/rest/internal/chat")
public class ChatMailController {
    private final ChatMailService _chatMailService;
    private final PersonService _personService;
    private final ProfileConfigService _profileConfigService;

    /**
     * Spring injects the three services through this constructor; the fields are final and set
     * only here.
     */
    @Autowired
    public ChatMailController(final ChatMailService chatMailService,
                              final PersonService personService,
                              final ProfileConfigService profileConfigService) {
        _chatMailService = chatMailService;
        _personService = personService;
        _profileConfigService = profileConfigService;
    }

    /**
     * Handles POST on /rest/internal/chat/mail; the body is a JSON object whose keys are receiver
     * person ids as strings and whose values are chat info lists.
     */
    @RequestMapping(value = "/mail", method = RequestMethod.POST)
    public void chatMail(@RequestBody final Map<String, List<ChatInfo>> chatMailInfo) {
        // Keys that PersonId.parse turns into null are dropped here, so the batch lookup gets only
        // parsed ids.
        final Set<PersonId> receiverIds = chatMailInfo.keySet().stream()
                .map(PersonId::parse)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
        Map<PersonId, DBPerson> receiverList = _personService.getPersonsByIds(receiverIds);

        chatMailInfo.forEach((String receiver, List<ChatInfo> chatInfo) -> {
            final PersonId receiverId = PersonId.parse(receiver);

            // An entry is mailed only when its key parses and the lookup returned a person for it;
            // with keys "x" (parses, person found) and "y" (parse gives null), only x gets a mail
            // and y is skipped without an error.
            if (receiverId != null && receiverList.containsKey(receiverId)) {
                _chatMailService.sendChatMail(chatInfo, receiverList.get(receiverId));
            }
        });
    }

    /**
     * Return the default e-mail notification setting for the PROFILE role
     */
    @GetMapping("/sendMailNotificationDefault")
    public boolean getSendMailNotificationDefault() {
        // requireNonNull throws NullPointerException if no role is found for the name "PROFILE";
        // otherwise the service is asked with a one-element role set.
        return _profileConfigService.emailNotificationConcernMeDefault(Set.of(Objects.requireNonNull(PersonRole.getPersonRoleByName("PROFILE"))));
    }

}
