package de.braretix.onx.person.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.model.PersonId;

/**
 * The badge of a person whose profile the viewer may not see: it shows no fields.
 */
public class PersonPlaceholderBadgeModel extends PersonPlaceholderTeaserModel implements PersonBadgeModel {

    private static final long serialVersionUID = 1L;

    public PersonPlaceholderBadgeModel(final PersonId personId, final String secretProfile, final boolean deleted,
                                       final boolean active, final boolean blocked) {
        super(personId, secretProfile, deleted, active, blocked);
    }

    @Override
    public ImmutableList<BadgeField> getVisibleFields() {
        return ImmutableList.of();
    }
}
