/*
 * Receives an internal POST whose body maps receiver id strings to lists of chat entries, and
 * sends one chat mail per receiver. Ids are parsed first so all persons can be loaded in one
 * PersonService lookup. The map is then walked again, and each entry is mailed only when its key
 * parses and the lookup returned a person for it.
 */
package de.braretix.onx.rest.business;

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

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/rest/internal/chat")
public class ChatMailController {

    private final ChatMailService _chatMailService;

    private final PersonService _personService;

    @Autowired
    public ChatMailController(final ChatMailService chatMailService, final PersonService personService) {

        _chatMailService = chatMailService;
        _personService = personService;
    }

    @RequestMapping(value = "/mail", method = RequestMethod.POST)
    public void chatMail(@RequestBody final Map<String, List<ChatInfo>> chatMailInfo) {

        // A key that PersonId.parse cannot read yields null and is filtered out here, so the
        // lookup only gets parsed ids, gathered in a set.
        final Set<PersonId> receiverIds = chatMailInfo.keySet()
            .stream()
            .map(PersonId::parse)
            .filter(Objects::nonNull)
            .collect(Collectors.toSet());

        final Map<PersonId, DBPerson> receiverList = _personService.getPersonsByIds(receiverIds);
        chatMailInfo.forEach((receiver, chatInfo) -> {

            // The key is parsed again because the map is keyed by the raw string. Entries whose
            // key does not parse or whose person was not found are skipped without an error.
            final PersonId receiverId = PersonId.parse(receiver);
            if (receiverId != null && receiverList.containsKey(receiverId)) {
                _chatMailService.sendChatMail(chatInfo, receiverList.get(receiverId));
            }

        });
    }

}
