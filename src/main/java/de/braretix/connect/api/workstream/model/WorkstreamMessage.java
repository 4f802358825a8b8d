/*
 * Holds the fields every workstream message shares. The constructor copies them once from a
 * WorkstreamMessageCommonData, and getters then expose them, so the stored references never change
 * after construction. Subclasses pass their common data up through super and supply the message
 * type themselves through getMessageType. The constructor makes no null checks and stores exactly
 * what the common data returns.
 */
package de.braretix.connect.api.workstream.model;

import de.braretix.connect.api.common.model.Action;
import de.braretix.api.connect.person.model.Person;
import de.braretix.connect.api.workstream.converter.WorkstreamMessageCommonData;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageId;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * Workstream message abstract base class
 */
@ParametersAreNonnullByDefault
public abstract class WorkstreamMessage {

    private final WorkstreamMessageId _id;
    private final ItemId _originId;
    private final String _originName;
    private final DateTime _publishedDate;
    private final DateTime _modifyDate;
    private final Person _author;
    /**
     * getMay hands out this stored set itself, the same instance the common data returned. If that
     * set is mutable, a caller that changes it changes this message's state.
     */
    private final Set<Action> _may;
    private final boolean _pinned;
    /**
     * Pin author and pin date are stored independently of _pinned, and the constructor does not
     * relate them. A maintainer cannot assume they are null when the message is unpinned.
     */
    private final Person _pinAuthor;
    private final DateTime _pinDate;
    private final WorkstreamMessageVisibility _visibility;


    public WorkstreamMessage(WorkstreamMessageCommonData messageCommonData) {
        this._id = messageCommonData.getId();
        this._originId = messageCommonData.getOriginId();
        this._originName = messageCommonData.getOriginName();
        this._publishedDate = messageCommonData.getPublishedDate();
        this._modifyDate = messageCommonData.getModifyDate();
        this._author = messageCommonData.getAuthor();
        this._may = messageCommonData.getMay();
        this._pinned = messageCommonData.isPinned();
        this._pinAuthor = messageCommonData.getPinAuthor();
        this._pinDate = messageCommonData.getPinDate();
        this._visibility = messageCommonData.getVisibility();
    }


    public WorkstreamMessageId getId() {
        return _id;
    }


    public ItemId getOriginId() {
        return _originId;
    }


    public String getOriginName() {
        return _originName;
    }


    public DateTime getPublishedDate() {
        return _publishedDate;
    }


    public DateTime getModifyDate() {
        return _modifyDate;
    }


    public Person getAuthor() {
        return _author;
    }


    public Set<Action> getMay() {
        return _may;
    }


    public boolean isPinned() {
        return _pinned;
    }


    public Person getPinAuthor() {
        return _pinAuthor;
    }


    public DateTime getPinDate() {
        return _pinDate;
    }


    public WorkstreamMessageVisibility getVisibility() {
        return _visibility;
    }


    /**
     * Each concrete subclass decides the type, and the Nonnull annotation means overrides must not
     * return null.
     */
    @Nonnull
    public abstract WorkstreamMessageType getMessageType();

}
