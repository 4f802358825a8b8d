/*
 * Receives an internal POST with a list of notification mails and sends each one to its receiver.
 * Receiver ids are parsed from every mail and collected into a set, so all persons come from a
 * single PersonService lookup. The list is then walked again in order, and a mail is sent only
 * when its receiver id parses and the lookup returned a person. Several mails for the same
 * receiver are sent separately.
 */
package de.braretix.onx.rest.business;

import de.braretix.notificationclient.model.NotificationMail;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.mail.business.NotificationMailService;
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
@RequestMapping(path = "/rest/internal/notification")
public class NotificationMailController {

    private final NotificationMailService _notificationMailService;

    private final PersonService _personService;

    @Autowired
    public NotificationMailController(final NotificationMailService notificationMailService,
            final PersonService personService) {

        _notificationMailService = notificationMailService;
        _personService = personService;
    }

    @RequestMapping(value = "/mail", method = RequestMethod.POST)
    public void notificationMail(@RequestBody final List<NotificationMail> notificationsMails) {

        // Null from PersonId.parse marks a receiver id that cannot be read. Such ids are left out
        // of the lookup here, and their mails are skipped below.
        final Set<PersonId> receiverIds = notificationsMails.stream()
            .map(summary -> PersonId.parse(summary.getReceiverId()))
            .filter(Objects::nonNull)
            .collect(Collectors.toSet());

        final Map<PersonId, DBPerson> receiverList = _personService.getPersonsByIds(receiverIds);
        notificationsMails.forEach(notificationMail -> {

            // Each mail is parsed again to tie it back to the lookup map. Mails with unreadable or
            // unknown receivers are dropped without an error.
            final PersonId receiverId = PersonId.parse(notificationMail.getReceiverId());

            if (receiverId != null && receiverList.containsKey(receiverId)) {
                _notificationMailService.sendNotificationEmail(notificationMail, receiverList.get(receiverId));
            }

        });
    }
}
