/*
 * Immutable persistence-side record of one news zoom section: its id, owning tenant, name,
 * pinned-only flag and order. It can be built from each value directly or from a
 * NewsZoomSectionEditModel plus a tenant, and getters and toString expose all five fields.
 */
package de.braretix.onx.newszoom.integration.persistence.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.newszoom.shared.model.NewsZoomSectionEditModel;
import de.braretix.onx.newszoom.shared.model.SectionId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class NewsZoomSection {

    private final SectionId _sectionId;
    private final TenantId _tenantId;
    private final String _name;
    private final boolean _showOnlyPinned;
    private final int _order;

    public NewsZoomSection(
        SectionId sectionId, TenantId tenantId, String name, boolean showOnlyPinned, int order) {
        _sectionId = sectionId;
        _tenantId = tenantId;
        _name = name;
        _showOnlyPinned = showOnlyPinned;
        _order = order;
    }

    /**
     * The edit model carries no tenant, so the tenant comes from the caller and the rest is read
     * from the model; the model's channel ids are not kept in this record.
     */
    public NewsZoomSection(TenantId tenantId, NewsZoomSectionEditModel editModel) {
        _sectionId = editModel.getId();
        _tenantId = tenantId;
        _name = editModel.getName();
        _showOnlyPinned = editModel.isShowOnlyPinned();
        _order = editModel.getOrder();
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    public boolean isShowOnlyPinned() {
        return _showOnlyPinned;
    }

    /**
     * No range is checked on order here, so any int, including negative values, is stored as
     * given.
     */
    public int getOrder() {
        return _order;
    }

    @Nonnull
    public SectionId getSectionId() {
        return _sectionId;
    }

    @Nonnull
    public TenantId getTenantId() {
        return _tenantId;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("sectionId", _sectionId)
            .add("tenantId", _tenantId)
            .add("name", _name)
            .add("showOnlyPinned", _showOnlyPinned)
            .add("order", _order)
            .toString();
    }

}
