/*
 * Serves tenant items by wrapping each requested tenant id in a new TenantItem through a lazy map
 * view.
 */
package de.braretix.onx.container.business.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import de.braretix.onx.container.business.TenantItemHandler;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.container.shared.model.TenantItem;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class TenantItemHandlerImpl implements TenantItemHandler {

    @Override
    public Map<TenantId, TenantItem> getByIds(@Nonnull ImmutableSet<TenantId> tenantIds) {
        // Maps.asMap gives a live view. Every get constructs a new TenantItem, and ids outside the
        // set map to null.
        return Maps.asMap(tenantIds, TenantItem::new);
    }
}
