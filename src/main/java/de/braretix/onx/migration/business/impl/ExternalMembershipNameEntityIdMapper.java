/*
 * Supplies AbstractIdMapper with entity ids built from strings through EntityId.FROM_STRING.
 */
package de.braretix.onx.migration.business.impl;

import com.google.common.collect.Collections2;

import de.braretix.onx.container.shared.model.EntityId;

import java.util.Collection;

public class ExternalMembershipNameEntityIdMapper extends AbstractIdMapper<EntityId> {

    @Override
    protected Collection<EntityId> createValuesFromStrings(Collection<String> stringValues) {
        // Collections2.transform returns a lazy view, so each string is converted whenever the
        // collection is read.
        return Collections2.transform(stringValues, EntityId.FROM_STRING);
    }
}
