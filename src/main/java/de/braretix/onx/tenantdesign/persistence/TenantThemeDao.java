/*
 * TenantThemeDao is a Spring repository that passes theme attribute reads and upserts straight to
 * TenantThemeMapper, unchanged.
 */
package de.braretix.onx.tenantdesign.persistence;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenantdesign.model.TenantThemeAttribute;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.stereotype.Repository;

@Repository
@ParametersAreNonnullByDefault
public class TenantThemeDao {

    private final TenantThemeMapper _mapper;

    public TenantThemeDao(TenantThemeMapper mapper) {
        this._mapper = mapper;
    }

    public List<TenantThemeAttribute> getTenantThemeAttributes(TenantId tenantId) {
        return _mapper.getTenantThemeAttributes(tenantId);
    }

    /**
     * Delegates to the mapper's database-specific upsert, so repeating a call with the same tenant
     * and attribute replaces the stored value.
     */
    public void upsertTenantThemeAttribute(TenantId tenantId, String themeAttribute, String themeValue) {
        _mapper.upsertTenantThemeAttribute(tenantId, themeAttribute, themeValue);
    }

}
