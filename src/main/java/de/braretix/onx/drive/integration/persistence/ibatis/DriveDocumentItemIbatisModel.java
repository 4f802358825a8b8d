package de.braretix.onx.drive.integration.persistence.ibatis;

import com.google.common.base.Preconditions;

import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.drive.business.model.DriveDocumentItem;
import de.braretix.onx.drive.business.model.DriveDocumentPublicity;
import de.braretix.onx.drive.shared.model.DriveDocumentId;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

/**
 * iBATIS Model for the {@link DriveDocumentItem}
 * 
 */
@ParametersAreNonnullByDefault
public class DriveDocumentItemIbatisModel {

    // all fields -- cannot be public final fields because we need a default
    // constructor and setters for iBATIS :-(

    private DriveDocumentId _id;

    private DriveDocumentPublicity _publicity;

    private ItemId _parent;

    private String _name;

    /**
     * Size in bytes, as the setter documents; stays zero if never set, since a primitive long
     * cannot be null.
     */
    private long _fileSize;

    private String _mimeType;

    private DateTime _changeDate;

    /**
     * CONSTRUCTS the DTO. Zero-args constructor for ibatis.
     */
    public DriveDocumentItemIbatisModel() {
        // Intentionally empty.
    }

    /**
     * @return the _id
     */
    @Nonnull
    public DriveDocumentId getId() {
        // Fails fast with a NullPointerException when the row mapping never set the id.
        return Preconditions.checkNotNull(_id);
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(DriveDocumentId id) {
        _id = id;
    }

    /**
     * @return the _publicity
     */
    @Nonnull
    public DriveDocumentPublicity getPublicity() {
        return _publicity;
    }

    /**
     * @param publicity
     *            the publicity to set
     */
    public void setPublicity(DriveDocumentPublicity publicity) {
        _publicity = publicity;
    }

    /**
     * @return the _parent
     */
    @Nonnull
    public ItemId getParent() {
        // Same fail-fast null check as the id; the other reference getters follow the same
        // pattern.
        return Preconditions.checkNotNull(_parent);
    }

    /**
     * @param parent
     *            the parent to set
     */
    public void setParent(ItemId parent) {
        _parent = parent;
    }

    /**
     * @return the _name
     */
    @Nonnull
    public String getName() {
        return Preconditions.checkNotNull(_name);
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        _name = name;
    }

    /**
     * @return the _fileSize
     */
    public long getFileSize() {
        return _fileSize;
    }

    /**
     * @param fileSize the size in number of bytes
     */
    public void setFileSize(long fileSize) {
        _fileSize = fileSize;
    }

    /**
     * @return the mime type
     */
    @Nonnull
    public String getMimeType() {
        return Preconditions.checkNotNull(_mimeType);
    }

    /**
     * @param mimeType
     *            mimeType of the document as string
     */
    public void setMimeType(String mimeType) {
        _mimeType = mimeType;
    }

    /**
     * Called by iBATIS when mapping a row, which is why the field cannot be final.
     */
    public void setChangeDate(DateTime changeDate) {
        _changeDate = changeDate;
    }

    @Nonnull
    public DateTime getChangeDate() {
        return _changeDate;
    }

    @Nonnull
    public DriveDocumentItem toItem() {
        // Reads the fields directly, so the null checks of the getters are not applied when
        // building the item.
        return new DriveDocumentItem(_id, _publicity, _parent, _name, _fileSize, _mimeType, _changeDate);
    }
}

/*
 * :folding=java:tabSize=4:indentSize=4:indentWithTabs=false:noTabs=true:
 */
