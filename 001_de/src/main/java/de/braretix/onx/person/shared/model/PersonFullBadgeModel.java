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

    @Override
    public ImmutableList<BadgeField> getVisibleFields() {
        return _visibleFields;
    }

    public void setVisibleFields(final List<BadgeField> visibleFields) {
        _visibleFields = ImmutableList.copyOf(visibleFields);
    }
}
