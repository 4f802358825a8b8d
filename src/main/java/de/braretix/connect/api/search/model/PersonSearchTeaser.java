package de.braretix.connect.api.search.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.searchnew.shared.model.PersonSearchResultBadgeModel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A person found by a search. The id is the person's profile id, as everywhere in the API.
 */
@ParametersAreNonnullByDefault
public class PersonSearchTeaser extends GenericSearchTeaser {

    private static final long serialVersionUID = 1L;

    private final String _surname;

    public PersonSearchTeaser(PersonSearchResultBadgeModel person, @Nullable String imageUrl,
            @Nullable String imageUrlPattern, ImmutableMap<String, ImmutableList<String>> fields) {
        super(person.getId().asProfileId(), ItemType.PROFILE.name(), person.getFullName(), imageUrl, imageUrlPattern,
                person.getModifyDate(), fields, CoreApp.PEOPLE.getAppId());
        _surname = person.getSurname();
    }

    @Nonnull
    public String getSurname() {
        return _surname;
    }

}
