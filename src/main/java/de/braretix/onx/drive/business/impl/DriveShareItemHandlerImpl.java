/*
 * Maps drive share IDs to share items with no lookup: getByIds returns a view over the given set
 * whose values are new DriveShareItem objects built from each ID.
 */
package de.braretix.onx.drive.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.drive.business.DriveShareItemHandler;
import de.braretix.onx.drive.business.model.DriveShareItem;
import de.braretix.onx.drive.shared.model.DriveShareId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class DriveShareItemHandlerImpl implements DriveShareItemHandler {
    @Override
    public Map<DriveShareId, DriveShareItem> getByIds(ImmutableSet<DriveShareId> ids) {
        // Maps.asMap computes values on each get, so repeated reads give new DriveShareItem
        // instances; keys not in ids map to null.
        return Maps.asMap(ids, new NullPermeableFunction<DriveShareId, DriveShareItem>() {
            @Override
            protected DriveShareItem applySafe(DriveShareId input) {
                return new DriveShareItem(input);
            }
        });
    }
}
