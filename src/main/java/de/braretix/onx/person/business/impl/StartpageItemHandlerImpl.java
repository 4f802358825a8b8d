/*
 * Resolves startpage ids to StartpageItem objects by mapping each id to its person id and loading
 * all persons in one batch. Each found person is wrapped and keyed by that person's startpage id.
 * Ids whose person is not found are left out rather than mapped to null, so the result may be
 * smaller than the input.
 */
package de.braretix.onx.person.business.impl;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.StartpageId;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.business.StartpageItemHandler;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.server.model.StartpageItem;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("startpageItemHandler")
public class StartpageItemHandlerImpl implements StartpageItemHandler {

    @Autowired
    private PersonService _personService;

    @Override
    public Map<StartpageId, StartpageItem> getByIds(final ImmutableSet<StartpageId> ids) {

        // Converting to a set collapses duplicates, so each person is looked up and wrapped only
        // once.
        final Set<PersonId> personIds = FluentIterable.from(ids).transform(StartpageId.TO_PERSON_ID).toSet();
        final Map<PersonId, DBPerson> persons = _personService.getPersonsByIds(personIds);
        final Map<StartpageId, StartpageItem> result = Maps.newHashMap();
        for (final PersonId personId : personIds) {
            final DBPerson person = persons.get(personId);
            if (person != null) {
                result.put(personId.asStartpageId(), new StartpageItem(person));
            }
        }
        return result;
    }
}
