/*
 * Serializable record of a document's metadata: its own id and its parent id, text fields, a
 * download count, who checked it out and when, its workflow status with who changed it and when,
 * and the last modification time. Status values carry fixed numeric ids through EnumWithLongId,
 * and each one looks up its own localized label. Every Date field is stored and handed out through
 * Dates.clone, both in the accessors and in the copy constructor.
 */
package de.braretix.onx.document.shared.model.db;

import com.ellebex.toro.common.shared.i18n.DocumentConstants;
import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.EnumWithLongId;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.document.shared.model.DocumentId;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DBDocument implements Serializable, Identifiable<DocumentId> {

    /**
     * Workflow states with hand-set numeric ids in declaration order: EMPTY 0, DRAFT 1, FINAL 2,
     * RELEASED 3. Because the ids are set by hand, reordering the constants does not change them,
     * but changing a number changes what getId reports.
     */
    public enum Status implements EnumWithLongId {

        EMPTY(0) {
            @Override
            public String getI18nStatus(DocumentConstants i18nConstants) {
                return i18nConstants.statusEmpty();
            }
        },

        DRAFT(1) {
            @Override
            public String getI18nStatus(DocumentConstants i18nConstants) {
                return i18nConstants.statusDraft();
            }
        },

        FINAL(2) {
            @Override
            public String getI18nStatus(DocumentConstants i18nConstants) {
                return i18nConstants.statusFinal();
            }
        },

        RELEASED(3) {
            @Override
            public String getI18nStatus(DocumentConstants i18nConstants) {
                return i18nConstants.statusReleased();
            }
        };

        private final long _id;

        /**
         * The int id is widened to long for getId, so FINAL gives 2L.
         */
        private Status(int id) {
            this._id = id;
        }

        @Override
        public long getId() {
            return _id;
        }

        /**
         * Each constant overrides this to pick its own message from the constants object, so a new
         * constant will not compile without an override.
         */
        @Nonnull
        public abstract String getI18nStatus(@Nonnull DocumentConstants i18nConstants);

        @Nonnull
        public static Function<Status, String> i18nFunction(@Nonnull final DocumentConstants i18nConstants) {
            return new Function<Status, String>() {
                @Override
                public String apply(Status status) {
                    return status == null ? null : status.getI18nStatus(i18nConstants);
                }
            };

        }

    }

    private static final long serialVersionUID = 1L;

    private DocumentId _id;

    private GlobalId _parentId;

    private String _description;

    private String _keywords;

    /**
     * A primitive, so it starts at 0 rather than null.
     */
    private long _downloadCount;

    private PersonId _checkedOutById;

    // copied on access; use setter or getter to access
    private Date _checkedOutAt;

    private Status _status;

    private PersonId _statusChangedById;

    // copied on access; use setter or getter to access
    private Date _statusChangedAt;

    // copied on access; use setter or getter to access
    private Date _modifiedAt;

    /**
     * Leaves every field at its default: the references are null and the count is 0.
     */
    public DBDocument() {
        super();
    }

    /**
     * Copy constructor to create a copy for a certain state.
     *
     * @param doc
     *            a document
     */
    public DBDocument(DBDocument doc) {
        super();
        this._id = doc.getId();
        this._parentId = doc.getParentId();
        this._description = doc.getDescription();
        this._keywords = doc.getKeywords();
        this._downloadCount = doc.getDownloadCount();
        this._checkedOutById = doc.getCheckedOutById();
        // Dates are taken through the source's getter and stored through this object's setter, so
        // they pass Dates.clone on the way out of the source and again on the way in. The other
        // fields are assigned straight from the source's getters.
        setCheckedOutAt(doc.getCheckedOutAt());
        this._status = doc.getStatus();
        this._statusChangedById = doc.getStatusChangedById();
        setStatusChangedAt(doc.getStatusChangedAt());
        setModifiedAt(doc.getModifiedAt());
    }

    public void setId(DocumentId id) {
        this._id = id;
    }

    @Override
    public DocumentId getId() {
        return _id;
    }

    public void setParentId(GlobalId parentId) {
        this._parentId = parentId;
    }

    public GlobalId getParentId() {
        return _parentId;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public String getKeywords() {
        return _keywords;
    }

    public void setKeywords(String keywords) {
        this._keywords = keywords;
    }

    public long getDownloadCount() {
        return _downloadCount;
    }

    /**
     * Accepts any long, negative values included.
     */
    public void setDownloadCount(long downloadCount) {
        this._downloadCount = downloadCount;
    }

    public PersonId getCheckedOutById() {
        return _checkedOutById;
    }

    public void setCheckedOutById(PersonId checkedOutById) {
        this._checkedOutById = checkedOutById;
    }

    @CheckForNull
    public Date getCheckedOutAt() {
        return Dates.clone(_checkedOutAt);
    }

    public void setCheckedOutAt(@Nullable Date checkedOutAt) {
        this._checkedOutAt = Dates.clone(checkedOutAt);
    }

    public Status getStatus() {
        return _status;
    }

    /**
     * No transition rules are enforced here; any status, or null, may be set. The person and time
     * of the change have their own setters, and callers update them separately.
     */
    public void setStatus(Status status) {
        this._status = status;
    }

    public void setStatusChangedById(PersonId statusChangedById) {
        this._statusChangedById = statusChangedById;
    }

    public PersonId getStatusChangedById() {
        return _statusChangedById;
    }

    @CheckForNull
    public Date getStatusChangedAt() {
        return Dates.clone(_statusChangedAt);
    }

    public void setStatusChangedAt(@Nullable Date statusChangedAt) {
        this._statusChangedAt = Dates.clone(statusChangedAt);
    }

    /**
     * Returns the date that this document or one of its versions has changed (either new version or new status).
     *
     * @return the date never null
     */
    @Nonnull
    public Date getModifiedAt() {
        return Dates.clone(_modifiedAt);
    }

    public void setModifiedAt(@Nonnull Date modifiedAt) {
        this._modifiedAt = Dates.clone(modifiedAt);
    }

    @Override
    public String toString() {
        // Prints the raw fields rather than going through the getters, so dates appear without a
        // clone, and unset values print as null.
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("parentId", _parentId)
                .add("description", _description)
                .add("keywords", _keywords)
                .add("downloadCount", _downloadCount)
                .add("checkedOutById", _checkedOutById)
                .add("checkedOutAt", _checkedOutAt)
                .add("status", _status)
                .add("statusChangedById", _statusChangedById)
                .add("statusChangedAt", _statusChangedAt)
                .add("modifiedAt", _modifiedAt)
                .toString();
    }

}
