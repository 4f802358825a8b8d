/*
 * Holds the stored record of one album image: its id, owning album, title, file name, owner, and
 * creation and edit times. The public static Guava functions each pull one property out of a
 * record for use in collection transforms. Each of them maps a null record to null instead of
 * throwing. Both dates pass through Dates.clone on every set and every get.
 */
package de.braretix.onx.album.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;

import java.io.Serializable;
import java.util.Date;

/**
 * The database representation of an album image.
 * 
 **/
public class DBAlbumImage implements Serializable
{
    /**
     * A null record gives a null id, and so does a record whose id was never set, so results of
     * this function can hold nulls either way.
     */
    public static final Function<DBAlbumImage, AlbumImageId> TO_ID = new Function<DBAlbumImage, AlbumImageId>()
    {
        @Override
        public AlbumImageId apply(DBAlbumImage input)
        {
            return input != null ? input.getId() : null;
        }
    };

    public static final Function<DBAlbumImage, AlbumId> GET_ALBUM_ID = new Function<DBAlbumImage, AlbumId>()
    {
        @Override
        public AlbumId apply(DBAlbumImage input)
        {
            return input != null ? input.getAlbumId() : null;
        }
    };

    /**
     * Goes through getCreateDate rather than the field, so it yields whatever Dates.clone returns;
     * GET_EDIT_DATE below works the same way for the edit date.
     */
    public static final Function<DBAlbumImage, Date> GET_CREATE_DATE = new Function<DBAlbumImage, Date>()
    {
        @Override
        public Date apply(DBAlbumImage input)
        {
            return input != null ? input.getCreateDate() : null;
        }
    };

    /**
     * Returns the owner id exactly as stored; it is null both for a null record and for an unset
     * owner.
     */
    public static final Function<DBAlbumImage, PersonId> GET_OWNER = new Function<DBAlbumImage, PersonId>()
    {
        @Override
        public PersonId apply(DBAlbumImage input)
        {
            return input != null ? input.getOwnerId() : null;
        }
    };

    public static final Function<DBAlbumImage, Date> GET_EDIT_DATE = new Function<DBAlbumImage, Date>()
    {
        @Override
        public Date apply(DBAlbumImage input)
        {
            return input != null ? input.getEditDate() : null;
        }
    };

    /** serialVersionUID */
    private static final long serialVersionUID = 7644865661874751316L;

    private AlbumImageId _id;

    private AlbumId _albumId;

    private String _title;

    private String _filename;

    private PersonId _ownerId;

    private Date _createDate;

    private Date _editDate;

    /**
     * Leaves every field null; it has to be written out because Java drops the default constructor
     * once another constructor is declared.
     */
    public DBAlbumImage()
    {
    }

    /**
     * Sets only the album, title, file name and owner; the id and both dates stay null until their
     * setters are called, so a newly built record has no id yet.
     */
    public DBAlbumImage(
            AlbumId albumId,
            String title,
            String filename,
            PersonId ownerId)
    {
        super();
        _albumId = albumId;
        _title = title;
        _filename = filename;
        _ownerId = ownerId;
    }

    /**
     * @return the id
     */
    public AlbumImageId getId()
    {
        return _id;
    }

    /**
     * @param id the id to set
     */
    public void setId(AlbumImageId id)
    {
        _id = id;
    }

    /**
     * @return the albumId
     */
    public AlbumId getAlbumId()
    {
        return _albumId;
    }

    /**
     * @param albumId the albumId to set
     */
    public void setAlbumId(AlbumId albumId)
    {
        _albumId = albumId;
    }

    /**
     * @return the title
     */
    public String getTitle()
    {
        return _title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title)
    {
        _title = title;
    }

    /**
     * @return the filename
     */
    public String getFilename()
    {
        return _filename;
    }

    /**
     * @param filename the filename to set
     */
    public void setFilename(String filename)
    {
        _filename = filename;
    }

    /**
     * @return the ownerId
     */
    public PersonId getOwnerId()
    {
        return _ownerId;
    }

    /**
     * @param ownerId the ownerId to set
     */
    public void setOwnerId(PersonId ownerId)
    {
        _ownerId = ownerId;
    }

    /**
     * @return the createDate
     */
    public Date getCreateDate()
    {
        return Dates.clone(_createDate);
    }

    /**
     * @param createDate the createDate to set
     */
    public void setCreateDate(Date createDate)
    {
        _createDate = Dates.clone(createDate);
    }

    /**
     * @return the editDate
     */
    public Date getEditDate()
    {
        return Dates.clone(_editDate);
    }

    /**
     * @param editDate the editDate to set
     */
    public void setEditDate(Date editDate)
    {
        _editDate = Dates.clone(editDate);
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Reads the date fields directly instead of through the getters, so Dates.clone is not
        // involved here.
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("albumId", _albumId)
                .add("title", _title)
                .add("filename", _filename)
                .add("ownerId", _ownerId)
                .add("createDate", _createDate)
                .add("editDate", _editDate)
                .toString();
    }

}
