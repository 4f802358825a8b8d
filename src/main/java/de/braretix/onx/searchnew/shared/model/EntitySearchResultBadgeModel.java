/*
 * Holds what a search result or result list shows for one entity: the inherited badge data plus
 * the fields the match was found in, the modify, publication and expiration dates, a teaser text
 * and whether the entity has children. It takes part in two visitor schemes, invite for federated
 * result entries and visit for badge visitors, and each routes to an entity-specific method. Dates
 * pass through Dates.clone in both getters and setters. The found-in list is exposed read-only,
 * while addFoundInField appends to it.
 */
package de.braretix.onx.searchnew.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.BadgeField;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.EntityBadgeBean;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * This class contains the data everyone is interested in when getting info about an entity in a search result or
 * result list
 */
public class EntitySearchResultBadgeModel extends EntityBadgeBean
    implements SearchResultBadgeModel<EntityId, EntityType>, HasExpirationDate {
    /**
     * Field-name constants describing where a hit was found; nothing in this class reads them.
     */
    public static final String FOUND_IN_DESCRIPTION = "description";
    public static final String FOUND_IN_TAGS = "tags";
    public static final String FOUND_IN_CONTENT = "content";
    public static final String FOUND_IN_MULTIWIKI = "Multiwiki";

    private static final long serialVersionUID = 6L;

    /**
     * Starts empty so addFoundInField works on a fresh instance; setFoundInFields replaces the
     * list wholesale.
     */
    private ArrayList<BadgeField> _foundInFields = new ArrayList<BadgeField>();
    private Date _modifyDate;
    private Date _publicationDate;
    private Date _expirationDate;

    private String _teaserText;
    private Boolean _hasChildren;

    @Override
    public <V> V invite(FederatedSearchResultEntryVisitor<V> visitor) {
        return visitor.visitSearchResultBadgeModel(this);
    }

    @Override
    public void addFoundInField(BadgeField foundInField) {
        // Null entries are dropped silently, so this method never adds a null to the list.
        if (foundInField != null) {
            _foundInFields.add(foundInField);
        }
    }

    @Override
    public List<BadgeField> getFoundInFields() {
        // A read-only view over the current list: later calls to addFoundInField show up in it,
        // but callers cannot modify it.
        return Collections.unmodifiableList(_foundInFields);
    }

    public void setFoundInFields(ArrayList<BadgeField> foundInFields) {
        _foundInFields = foundInFields;
    }

    @Override
    public <R> R visit(SearchResultBadgeVisitor<R> visitor) {
        return visitor.visitEntity(this);
    }

    @Override
    public Date getModifyDate() {
        return Dates.clone(_modifyDate);
    }

    public void setModifyDate(Date modifyDate) {
        _modifyDate = Dates.clone(modifyDate);
    }

    @CheckForNull
    public String getTeaserText() {
        return _teaserText;
    }

    public void setTeaserText(@Nullable String teaserText) {
        _teaserText = teaserText;
    }

    public void setPublicationDate(@Nullable Date publicationDate) {
        _publicationDate = Dates.clone(publicationDate);
    }

    @Override
    public Date getPublicationDate() {
        return Dates.clone(_publicationDate);
    }

    @Override
    public Date getExpirationDate() {
        return Dates.clone(_expirationDate);
    }

    public void setExpirationDate(@Nullable Date expirationDate) {
        _expirationDate = Dates.clone(expirationDate);
    }

    @CheckForNull
    public Boolean isHasChildren() {
        return _hasChildren;
    }

    public void setHasChildren(@Nullable Boolean hasChildren) {
        _hasChildren = hasChildren;
    }

    @Override
    protected MoreObjects.ToStringHelper toStringHelper() {
        // Extends the inherited helper so every field of this class is listed after the base badge
        // fields.
        return super.toStringHelper()
            .add("foundInFields", _foundInFields)
            .add("modifyDate", _modifyDate)
            .add("publicationDate", _publicationDate)
            .add("expirationDate", _expirationDate)
            .add("teaserText", _teaserText)
            .add("hasChildren", _hasChildren);
    }
}
