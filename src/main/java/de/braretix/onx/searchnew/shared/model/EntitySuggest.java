/*
 * Carries the suggestion data for one entity: membership, logo display, dates, time zone, allowed
 * actions, linked entities, a validation message and the app it belongs to, on top of what
 * SuggestModel provides for its EntityId and EntityType parameters. It is a mutable bean filled
 * through setters. Visitors reach it through visit, and callers extract ids through ENTITY_ID. The
 * collection fields and the app start with non-null defaults. The two Date fields pass through
 * Dates.clone on the way in and out, while the timezone-free start and end values are stored as
 * given.
 */
package de.braretix.onx.searchnew.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.shared.model.TimeZone;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityInfo;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Basic suggestion model for entities
 */
public class EntitySuggest extends SuggestModel<EntityId, EntityType> implements HasExpirationDate {

    /**
     * Null-tolerant id extractor: a null suggestion yields a null id instead of throwing.
     */
    public static final Function<EntitySuggest, EntityId> ENTITY_ID =
        new Function<EntitySuggest, EntityId>() {

            @Override
            public EntityId apply(EntitySuggest input) {
                return input != null ? input.getId() : null;
            }
        };

    private static final long serialVersionUID = 2L;

    /**
     * Plain booleans default to false, so a fresh suggestion is neither a member nor shows a logo.
     */
    private boolean _isMember;
    private boolean _showLogo;
    private Date _modifyDate;
    private Date _expirationDate;
    private DateWithoutTimezone _startAt;
    private DateWithoutTimezone _endAt;
    private TimeZone _timeZone;
    /**
     * Defaults to an empty set, so getMay returns a non-null set until setMay stores something
     * else; setMay does no null check.
     */
    private ImmutableSet<Action> _may = ImmutableSet.of();
    /**
     * Null until setEntityType is called; no constructor or default sets it.
     */
    private EntityType _entityType;
    /**
     * Empty by default, like _may, so getLinkedEntities has a value before any setter runs.
     */
    private ImmutableList<EntityInfo> _linkedEntities = ImmutableList.of();
    private String _validationMessage;
    /**
     * Defaults to CoreApp.SOCIAL until setApp is called.
     */
    private CoreApp _app = CoreApp.SOCIAL;

    public boolean isMember() {
        return _isMember;
    }

    public void setMember(boolean isMember) {
        _isMember = isMember;
    }

    public boolean isShowLogo() {
        return _showLogo;
    }

    public void setShowLogo(boolean showLogo) {
        _showLogo = showLogo;
    }

    @Override
    public Date getExpirationDate() {
        return Dates.clone(_expirationDate);
    }

    public void setExpirationDate(@Nullable Date expirationDate) {
        _expirationDate = Dates.clone(expirationDate);
    }

    @Nonnull
    public ImmutableSet<Action> getMay() {
        return _may;
    }

    public void setMay(ImmutableSet<Action> may) {
        _may = may;
    }

    @Override
    public <T> T visit(SearchSuggestModelVisitor<T> visitor) {
        return visitor.visitEntity(this);
    }

    public void setStartAt(DateWithoutTimezone startAt) {
        _startAt = startAt;
    }

    public DateWithoutTimezone getStartAt() {
        return _startAt;
    }

    public void setEndAt(DateWithoutTimezone endAt) {
        _endAt = endAt;
    }

    public DateWithoutTimezone getEndAt() {
        return _endAt;
    }

    @CheckForNull
    public TimeZone getTimeZone() {
        return _timeZone;
    }

    public void setTimeZone(@Nullable TimeZone timeZone) {
        _timeZone = timeZone;
    }

    public void setEntityType(EntityType entityType) {
        _entityType = entityType;
    }

    public EntityType getEntityType() {
        return _entityType;
    }

    public void setApp(@Nonnull CoreApp app) {
        _app = app;
    }

    @Nonnull
    public CoreApp getApp() {
        return _app;
    }

    @Nonnull
    public ImmutableList<EntityInfo> getLinkedEntities() {
        return _linkedEntities;
    }

    public void setLinkedEntities(@Nonnull ImmutableList<EntityInfo> linkedEntities) {
        _linkedEntities = linkedEntities;
    }

    public Date getModifyDate() {
        return Dates.clone(_modifyDate);
    }

    public void setModifyDate(@Nonnull Date modifyDate) {
        _modifyDate = Dates.clone(modifyDate);
    }

    @CheckForNull
    public String getValidationMessage() {
        return _validationMessage;
    }

    public void setValidationMessage(@Nullable String validationMessage) {
        _validationMessage = validationMessage;
    }

    @Override
    protected MoreObjects.ToStringHelper toStringBuilder() {
        // Appends this class's fields to the inherited builder; expirationDate and linkedEntities
        // are not included.
        return super.toStringBuilder()
            .add("isMember", _isMember)
            .add("showLogo", _showLogo)
            .add("startAt", _startAt)
            .add("endAt", _endAt)
            .add("timeZone", _timeZone)
            .add("entityType", _entityType)
            .add("app", _app)
            .add("may", _may)
            .add("modifyDate", _modifyDate)
            .add("validationMessage", _validationMessage);
    }
}
