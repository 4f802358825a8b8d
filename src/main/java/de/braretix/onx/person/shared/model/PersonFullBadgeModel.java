package de.braretix.onx.person.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.BadgeField;

import java.util.List;

/**
 * The badge of a person whose profile the viewer may see.
 */
public class PersonFullBadgeModel extends PersonFullTeaserModel implements PersonBadgeModel {

    private static final long serialVersionUID = 1L;

    private ImmutableList<BadgeField> _visibleFields = ImmutableList.of();

    private PersonType _type = PersonType.PERSON;

    private String _name;

    @Override
    public ImmutableList<BadgeField> getVisibleFields() {
        return _visibleFields;
    }

    public void setVisibleFields(final List<BadgeField> visibleFields) {
        _visibleFields = ImmutableList.copyOf(visibleFields);
    }

    /**
     * PERSON unless set otherwise.
     */
    public PersonType getType() {
        return _type;
    }

    public void setType(final PersonType type) {
        _type = type;
    }

    /**
     * The name to show for the badge; falls back to the full name while no name is set.
     */
    public String getName() {
        return _name != null ? _name : getFullName();
    }

    public void setName(final String name) {
        _name = name;
    }
}
