/*
 * Holds a flat, setter-based copy of one entity version: its ids, author, three-part version
 * number, review messages, status, version types and dates. The copy constructor takes a business
 * EntityVersion field by field, and FROM_ENTITY_VERSION wraps that constructor as a Guava Function
 * for mapping whole collections. Status is kept in its business form, and the DbStatus accessors
 * convert to and from DBEntityStatus on each call. Creation and modification dates are held as
 * java.util.Date, routed through Dates.clone in the Date accessors, and offered as
 * DateWithoutTimezone through the interface getters.
 */
package de.braretix.onx.container.shared.model.db;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Function;

import de.braretix.onx.common.shared.model.IEntityVersion;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.business.model.EntityVersion;
import de.braretix.onx.container.integration.persistence.model.DBEntityStatus;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusImpl;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * object that wraps the entityVersion
 */
public class DBEntityVersion implements IEntityVersion  {

    /**
     * Guava Function form of the copy constructor, for use with transform helpers; the
     * NullPermeableFunction base calls applySafe, so only the conversion itself is written here.
     */
    public static final Function<EntityVersion, DBEntityVersion> FROM_ENTITY_VERSION = new NullPermeableFunction<EntityVersion, DBEntityVersion>(){

        @Override
        protected DBEntityVersion applySafe(EntityVersion input) {
            return new DBEntityVersion(input);
        }
    };

    private EntityVersionId _id;
    private EntityId _entityId;

    private PersonId _authorId;

    /**
     * The three parts of the version number, joined by getVersionString; all three start at zero
     * with the no-argument constructor.
     */
    private int _majorVersion;
    private int _minorVersion;
    private int _draftVersion;

    private String _changeMessage;
    private String _commentForReviewers;
    private String _declineMessage;

    /**
     * Held in business form; setDbStatus and getDbStatus convert at the boundary, so the database
     * enum is never stored in this field.
     */
    private EntityStatus _status;

    private EntityVersionType _versionType;
    /**
     * Deprecated, yet the copy constructor still copies it from the origin.
     */
    private EntityVersionType _targetType;

    private DateWithoutTimezone _releaseDate;
    private DateWithoutTimezone _expirationDate;

    /**
     * Mutable java.util.Date values; the Date accessors and setters route them through Dates.clone
     * rather than handing out or keeping the field reference itself.
     */
    private Date _createDate;
    private Date _modifyDate;



    /**
     * Leaves object fields null and version numbers zero until the setters run; getVersionString
     * then yields 0.0.0.
     */
    public DBEntityVersion() {
    }

    /**
     * Copies every field from origin with no null check, so a null origin fails with
     * NullPointerException on the first getter call.
     */
    public DBEntityVersion(@Nonnull EntityVersion origin) {

        _id = origin.getId();
        _entityId = origin.getEntityId();
        _authorId = origin.getAuthorId();
        _majorVersion = origin.getMajorVersion();
        _minorVersion = origin.getMinorVersion();
        _draftVersion = origin.getDraftVersion();
        _changeMessage = origin.getChangeMessage();
        _commentForReviewers = origin.getCommentForReviewers();
        _declineMessage = origin.getDeclineMessage();

        // The origin's status goes through EntityStatusImpl.TO_BUSINESS_MODEL before storage, so
        // this field holds the same form that setStatus accepts.
        _status = EntityStatusImpl.TO_BUSINESS_MODEL.apply(origin.getStatus());

        _versionType = origin.getVersionType();
        _targetType = origin.getTargetType();

        _releaseDate = origin.getReleaseDate();
        _expirationDate = origin.getExpirationDate();

        // These two dates are assigned directly from the origin, without the Dates.clone step that
        // setCreateDate and setModifyDate apply.
        _createDate = origin.getCreationDate();
        _modifyDate = origin.getModificationDate();
    }

    public EntityVersionId getId() {
        return _id;
    }

    public void setId(@Nonnull EntityVersionId id) {
        _id = id;
    }

    public EntityId getEntityId() {
        return _entityId;
    }

    public void setEntityId(@Nonnull EntityId entityId) {
        _entityId = entityId;
    }

    public int getMajorVersion() {
        return _majorVersion;
    }

    public void setMajorVersion(int majorVersion) {
        _majorVersion = majorVersion;
    }

    public int getMinorVersion() {
        return _minorVersion;
    }

    public void setMinorVersion(int minorVersion) {
        _minorVersion = minorVersion;
    }

    public EntityVersionType getVersionType() {
        return _versionType;
    }

    public void setVersionType(@Nonnull EntityVersionType versionType) {
        _versionType = versionType;
    }

    public  PersonId getAuthorId() {
        return _authorId;
    }

    public void setAuthorId(@Nonnull PersonId personId) {
        _authorId = personId;
    }

    public EntityStatus getStatus() {
        return _status;
    }

    public void setStatus(@Nonnull EntityStatus status) {
        _status = status;
    }

    /**
     * Converts the database status to the business form on entry; the DB value itself is not kept,
     * so getDbStatus must rebuild it.
     */
    public void setDbStatus(@Nonnull DBEntityStatus status) {
        _status = DBEntityStatus.TO_BUSINESS_STATUS.apply(status);
    }

    /**
     * Converts the held business status to the database enum on every call; nothing is cached
     * between calls.
     */
    public DBEntityStatus getDbStatus(){
        return DBEntityStatus.TO_DB_STATUS.apply(_status);
    }

    public DateWithoutTimezone getExpirationDate() {
        return _expirationDate;
    }

    public void setExpirationDate(@Nullable DateWithoutTimezone expirationDate) {
        _expirationDate = expirationDate;
    }

    public DateWithoutTimezone getReleaseDate() {
        return _releaseDate;
    }

    public void setReleaseDate(@Nullable DateWithoutTimezone releaseDate) {
        _releaseDate = releaseDate;
    }

    @Override
    public int getDraftVersion() {
        return _draftVersion;
    }

    public void setDraftVersion(int draftVersion) {
        _draftVersion = draftVersion;
    }

    @Override
    public String toString() {
        return getVersionString();
    }

    @Override
    public String getChangeMessage() {
        return _changeMessage;
    }

    public void setChangeMessage(@Nullable String changeMessage) {
        _changeMessage = changeMessage;
    }

    @Override
    @Deprecated
    public EntityVersionType getTargetType() {
        return _targetType;
    }

    @Deprecated
    public void setTargetType(@Nullable EntityVersionType targetType) {
        _targetType = targetType;
    }

    @Override
    public String getCommentForReviewers() {
        return _commentForReviewers;
    }

    public void setCommentForReviewers(@Nullable String commentForReviewers) {
        _commentForReviewers = commentForReviewers;
    }

    @Override
    public String getDeclineMessage() {
        return _declineMessage;
    }

    public void setDeclineMessage(@Nullable String declineMessage) {
        _declineMessage = declineMessage;
    }

    @Override
    public String getVersionString() {
        // Plain concatenation without padding or validation, e.g. major 2, minor 10, draft 3 gives
        // 2.10.3; toString returns the same text.
        return _majorVersion + "." + _minorVersion + "." + _draftVersion;
    }

    /**
     * Serves the IEntityVersion view of the stored Date through the deprecated
     * DateWithoutTimezone.clone overload, which is why the warning is suppressed.
     */
    @SuppressWarnings("deprecation")
    @Override
    public DateWithoutTimezone getCreationDate() {
        return DateWithoutTimezone.clone(_createDate);
    }

    /**
     * Database-side accessor for the same field that getCreationDate exposes; it can return null
     * because the field stays unset until the copy constructor or setCreateDate fills it.
     */
    @CheckForNull
    public Date getCreateDate() {
        return Dates.clone(_createDate);
    }

    public void setCreateDate(@Nonnull Date createDate) {
        this._createDate = Dates.clone(createDate);
    }

    @SuppressWarnings("deprecation")
    @Override
    public DateWithoutTimezone getModificationDate() {
        // Same conversion as getCreationDate, applied to the modification date.
        return DateWithoutTimezone.clone(_modifyDate);
    }

    @CheckForNull
    public Date getModifyDate() {
        return Dates.clone(_modifyDate);
    }

    public void setModifyDate(@Nonnull  Date modifyDate) {
        this._modifyDate = Dates.clone(modifyDate);
    }
}
