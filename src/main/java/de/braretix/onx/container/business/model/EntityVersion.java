/*
 * Holds an immutable snapshot of an IEntityVersion. The constructor reads the source's values into
 * final fields and converts only the status. The getters return those values, with the four dates
 * passed through DateWithoutTimezone.clone first. Identity rests on the version id alone, which
 * feeds the precomputed hash code, equals and the id ordering. The two static Functions turn
 * interface instances into this class and versions into their statuses, and both map null to null.
 */
package de.braretix.onx.container.business.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Ordering;

import de.braretix.onx.common.shared.model.IEntityVersion;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusImpl;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionType;

import java.io.Serializable;
import java.util.Arrays;

import javax.annotation.Nonnull;

public class EntityVersion implements IEntityVersion, Serializable {

    /**
     * Wraps each non-null input in a new EntityVersion, even when the input already is one, and
     * returns null for null so transforms over lists with null entries do not fail.
     */
    public static final Function<IEntityVersion, EntityVersion> TO_ENTITY_VERSION =
        new Function<IEntityVersion, EntityVersion>() {

            @Override
            public EntityVersion apply(final IEntityVersion input) {
                return null != input ? new EntityVersion(input) : null;
            }
        };

    /**
     * Returns the status that the constructor already converted to the business model; a null
     * version yields null instead of throwing.
     */
    public static final Function<EntityVersion, EntityStatus> TO_ENTITY_STATUS =
        new Function<EntityVersion, EntityStatus>() {

            @Override
            public EntityStatus apply(final EntityVersion input) {
                return null != input ? input.getStatus() : null;
            }
        };

    /**
     * Orders by version id only, using EntityVersionId's own compareTo; both arguments must be
     * non-null because the id field is read from each directly.
     */
    public static final Ordering<EntityVersion> ENTITY_VERSION_ID_ORDERING = new Ordering<EntityVersion>() {
        @Override
        public int compare(EntityVersion left, EntityVersion right) {
            return left._id.compareTo(right._id);
        }
    };

    /**
     * XOR-ed with the array hash of the id, so the cached hash code differs from a plain
     * Arrays.hashCode of the same id.
     */
    private static final int HASH_SALT = 0xCCCBF568;
    private static final long serialVersionUID = 1L;
    private final EntityVersionId _id;
    private final EntityId _entityId;
    private final PersonId _authorId;
    private final int _majorVersion;
    private final int _minorVersion;
    private final int _draftVersion;
    private final String _changeMessage;
    private final String _commentForReviewers;
    private final String _declineMessage;
    private final EntityStatus _status;
    private final EntityVersionType _versionType;
    private final EntityVersionType _targetType;
    private final DateWithoutTimezone _releaseDate;
    private final DateWithoutTimezone _expirationDate;
    private final DateWithoutTimezone _creationDate;
    private final DateWithoutTimezone _modificationDate;
    /**
     * Computed once in the constructor, which works because _id is final and never changes
     * afterwards.
     */
    private final int _hashCode;
    /**
     * Holds only the id, so equality ignores version numbers, messages, status and dates.
     */
    private final Object[] _hashObjects;

    public EntityVersion(@Nonnull final IEntityVersion origin) {
        this._id = origin.getId();
        // Computed before the other fields are read. For an id with hash h the cached value is
        // HASH_SALT ^ (31 + h). A null id gives HASH_SALT ^ 31, because Arrays.hashCode counts
        // null as 0.
        this._hashObjects = new Object[] {this._id};
        this._hashCode = HASH_SALT ^ Arrays.hashCode(this._hashObjects);

        this._entityId = origin.getEntityId();
        this._authorId = origin.getAuthorId();
        this._majorVersion = origin.getMajorVersion();
        this._minorVersion = origin.getMinorVersion();
        this._draftVersion = origin.getDraftVersion();
        this._changeMessage = origin.getChangeMessage();
        this._commentForReviewers = origin.getCommentForReviewers();
        this._declineMessage = origin.getDeclineMessage();
        // The status is the only value not stored as received: it goes through
        // EntityStatusImpl.TO_BUSINESS_MODEL, so getStatus returns the business-model form.
        this._status = EntityStatusImpl.TO_BUSINESS_MODEL.apply(origin.getStatus());
        this._versionType = origin.getVersionType();
        this._targetType = origin.getTargetType();
        this._releaseDate = origin.getReleaseDate();
        this._expirationDate = origin.getExpirationDate();
        this._creationDate = origin.getCreationDate();
        this._modificationDate = origin.getModificationDate();

    }

    @Override
    public EntityVersionId getId() {
        return this._id;
    }

    @Override
    public EntityId getEntityId() {
        return this._entityId;
    }

    @Override
    public PersonId getAuthorId() {
        return this._authorId;
    }

    @Override
    public int getMajorVersion() {
        return this._majorVersion;
    }

    @Override
    public int getMinorVersion() {
        return this._minorVersion;
    }

    @Override
    public int getDraftVersion() {
        return this._draftVersion;
    }

    @Override
    public String getChangeMessage() {
        return this._changeMessage;
    }

    @Override
    public String getCommentForReviewers() {
        return this._commentForReviewers;
    }

    @Override
    public String getDeclineMessage() {
        return this._declineMessage;
    }

    @Override
    public EntityStatus getStatus() {
        return this._status;
    }

    @Override
    public EntityVersionType getVersionType() {
        return this._versionType;
    }

    @Override
    @Deprecated
    public EntityVersionType getTargetType() {
        return this._targetType;
    }

    @Override
    public DateWithoutTimezone getReleaseDate() {
        // Returns the result of DateWithoutTimezone.clone rather than the stored field; the
        // expiration, creation and modification getters do the same.
        return DateWithoutTimezone.clone(this._releaseDate);
    }

    @Override
    public DateWithoutTimezone getExpirationDate() {
        return DateWithoutTimezone.clone(this._expirationDate);
    }

    @Override
    public String getVersionString() {
        // Joins the three counters with dots. For example, major 2, minor 1 and draft 0 give
        // "2.1.0"; there is no padding and no check on negative values.
        return this._majorVersion + "." + this._minorVersion + "." + this._draftVersion;
    }

    @Override
    public String toString() {
        // Prints the stored date fields directly, not the cloned values the getters return, and
        // includes the full message texts.
        return MoreObjects.toStringHelper(this)
            .add("version", getVersionString())
            .add("id", this._id)
            .add("entityId", this._entityId)
            .add("authorId", this._authorId)
            .add("changeMessage", this._changeMessage)
            .add("commentForReviewers", this._commentForReviewers)
            .add("declineMessage", this._declineMessage)
            .add("status", this._status)
            .add("versionType", this._versionType)
            .add("targetType", this._targetType)
            .add("releaseDate", this._releaseDate)
            .add("expirationDate", this._expirationDate)
            .add("creationDate", this._creationDate)
            .add("modificationDate", this._modificationDate)
            .toString();
    }

    @Override
    public DateWithoutTimezone getCreationDate() {
        return DateWithoutTimezone.clone(this._creationDate);
    }

    @Override
    public DateWithoutTimezone getModificationDate() {
        return DateWithoutTimezone.clone(this._modificationDate);
    }

    @Override
    public final int hashCode() {
        return this._hashCode;
    }

    @Override
    public final boolean equals(final Object obj) {
        // Two instances are equal when they have the same runtime class and the same id. For
        // example, versions 1.0.0 and 1.0.3 that share one id are equal. Because getClass is
        // compared, an instance of a subclass never equals a plain EntityVersion.
        return this == obj
                || (obj != null
                        && getClass().equals(obj.getClass())
                        && Arrays.equals(this._hashObjects, ((EntityVersion)obj)._hashObjects));
    }
}
