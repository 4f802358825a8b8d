package de.braretix.onx.person.shared.model;

import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.BadgeField;

/**
 * A person teaser together with the profile fields the viewer may see on the person's badge.
 */
public interface PersonBadgeModel extends PersonTeaserModel {

    /**
     * Never null; empty when no field is visible.
     */
    ImmutableList<BadgeField> getVisibleFields();
}
