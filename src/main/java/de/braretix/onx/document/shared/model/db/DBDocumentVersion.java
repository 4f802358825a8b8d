/*
 * Serializable record of one uploaded version of a document: its own id, the owning document's id,
 * a version number, file name, storage url, uploader and upload time, size, file type id, the
 * version it was restored from and a notification flag. Two Guava functions project a version to
 * its filename or to its number for use in transforms. Only the upload date goes through
 * Dates.clone; every other field is stored and returned as passed.
 */
package de.braretix.onx.document.shared.model.db;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.Identifiable;
import de.braretix.onx.document.shared.model.DocumentId;
import de.braretix.onx.document.shared.model.DocumentVersionId;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.io.Serializable;
import java.util.Date;

public class DBDocumentVersion implements Serializable, Identifiable<DocumentVersionId> {

    /**
     * Maps a null version to a null filename by hand rather than through NullPermeableFunction,
     * and otherwise returns getFilename unchanged.
     */
    public static final Function<DBDocumentVersion, String> GET_FILENAME = new Function<DBDocumentVersion, String>() {

        @Override
        public String apply(DBDocumentVersion input) {
            return input != null ? input.getFilename() : null;
    }
    };

    /**
     * Yields the boxed version number, which may itself be null when no version was set.
     */
    public static final Function<DBDocumentVersion, Integer> GET_VERSION = new NullPermeableFunction<DBDocumentVersion, Integer>() {

        @Override
        protected Integer applySafe(DBDocumentVersion input) {
            return input.getVersion();
        }
    };

    private static final long serialVersionUID = -7039657340233536125L;

    private DocumentVersionId _id;

    private DocumentId _documentId;

    /**
     * Boxed, so it is null until setVersion is called, unlike _size, which starts at 0.
     */
    private Integer _version;

    private String _filename;

    private String _url;

    private PersonId _uploadedById;

    private Date _uploadedAt;

    private long _size;

    /**
     * Boxed file type id; null until set.
     */
    private Long _fileTypeId;

    /**
     * The version that this version was restored from (i.e the source of this version when it was restored). If not null, then
     * this version is a copy of version _restoredFrom.
     */
    private Integer _restoredFrom;

    /**
     * True iff the people that see this document have been marked as unread already (e.g. they have been notified about
     * the change already).
     */
    private boolean _notifiedOthers;

    public DBDocumentVersion() {
        super();
    }

    /**
     * Copies the given version field by field through its getters. The upload date passes through
     * Dates.clone once, in the source's getter, because the field is assigned directly here. The
     * other object fields end up sharing the source's references, since those getters return the
     * fields as they are.
     */
    public DBDocumentVersion(DBDocumentVersion o) {
        super();
        this._id = o.getId();
        this._documentId = o.getDocumentId();
        this._version = o.getVersion();
        this._filename = o.getFilename();
        this._url = o.getUrl();
        this._uploadedById = o.getUploadedById();
        this._uploadedAt = o.getUploadedAt();
        this._size = o.getSize();
        this._fileTypeId = o.getFileTypeId();
        this._restoredFrom = o.getRestoredFrom();
        // The flag is copied too, so a copy starts out marked as already notified if the source
        // was.
        this._notifiedOthers = o.isNotifiedOthers();
    }

    public void setId(DocumentVersionId id) {
        this._id = id;
    }

    @Override
    public DocumentVersionId getId() {
        return _id;
    }

    public String getFilename() {
        return _filename;
    }

    public void setFilename(String filename) {
        this._filename = filename;
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        this._url = url;
    }

    public PersonId getUploadedById() {
        return _uploadedById;
    }

    public void setUploadedById(PersonId uploadedById) {
        this._uploadedById = uploadedById;
    }

    public Date getUploadedAt() {
        return Dates.clone(_uploadedAt);
    }

    public void setUploadedAt(Date uploadedAt) {
        this._uploadedAt = Dates.clone(uploadedAt);
    }

    public long getSize() {
        return _size;
    }

    public void setSize(long size) {
        this._size = size;
    }

    public Long getFileTypeId() {
        return _fileTypeId;
    }

    public void setFileTypeId(Long fileTypeId) {
        this._fileTypeId = fileTypeId;
    }

    public Integer getRestoredFrom() {
        return _restoredFrom;
    }

    /**
     * Takes any Integer, null included; null leaves the version marked as not restored.
     */
    public void setRestoredFrom(Integer restoredFrom) {
        this._restoredFrom = restoredFrom;
    }

    public void setVersion(Integer version) {
        this._version = version;
    }

    public Integer getVersion() {
        return _version;
    }

    public void setDocumentId(DocumentId documentId) {
        this._documentId = documentId;
    }

    public DocumentId getDocumentId() {
        return _documentId;
    }

    /**
     * True iff the people that see this document have been marked as unread already (e.g. they have been notified about
     * the change already).
     */
    public boolean isNotifiedOthers() {
        return _notifiedOthers;
    }

    public void setNotifiedOthers(boolean notifiedOthers) {
        this._notifiedOthers = notifiedOthers;
    }

    @Override
    public String toString() {
        // Prints the fields directly, so _uploadedAt shows the stored Date without going through
        // Dates.clone.
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("documentId", _documentId)
                .add("version", _version)
                .add("filename", _filename)
                .add("url", _url)
                .add("uploadedById", _uploadedById)
                .add("uploadedAt", _uploadedAt)
                .add("size", _size)
                .add("fileTypeId", _fileTypeId)
                .add("restoredFrom", _restoredFrom)
                .add("notifiedOthers", _notifiedOthers)
                .toString();
    }

}
