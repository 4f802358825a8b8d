/*
 * Holds the values needed to insert a new section: name, pinned-only flag and order, plus a
 * section id generated when the object is built. The static from method reads name, flag and order
 * from the shared create model.
 */
package de.braretix.onx.newszoom.integration.persistence.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.newszoom.shared.model.NewsZoomSectionCreateModel;
import de.braretix.onx.newszoom.shared.model.SectionId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * This Model is used to create new NewsZoomSection objects in the database
 */
@ParametersAreNonnullByDefault
public class NewsZoomSectionCreateDAOModel {

    private final SectionId _sectionId;
    private final boolean _showOnlyPinned;
    private final String _name;
    private final int _order;

    /**
     * The id is drawn from SectionId.random here rather than passed in, so two models built from
     * the same input get different ids; persist and report the id of the same instance.
     */
    public NewsZoomSectionCreateDAOModel(String name, boolean showOnlyPinned, int order) {
        _showOnlyPinned = showOnlyPinned;
        _sectionId = SectionId.random();
        _name = name;
        _order = order;
    }

    /**
     * The create model's channel ids are not carried over; only name, pinned flag and order reach
     * this model.
     */
    @Nonnull
    public static NewsZoomSectionCreateDAOModel from(NewsZoomSectionCreateModel section) {
        return new NewsZoomSectionCreateDAOModel(
            section.getName(), section.isShowOnlyPinned(), section.getOrder());
    }

    @Nonnull
    public String getName() {
        return _name;
    }

    public int getOrder() {
        return _order;
    }

    @Nonnull
    public SectionId getSectionId() {
        return _sectionId;
    }

    public boolean isShowOnlyPinned() {
        return _showOnlyPinned;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("sectionId", _sectionId)
            .add("name", _name)
            .add("order", _order)
            .add("showOnlyPinned", _showOnlyPinned)
            .toString();
    }
}
