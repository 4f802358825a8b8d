package de.braretix.onx.album.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicate;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.Identifiable;

import java.io.Serializable;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The database representation of an album.
 * 
 **/
public class DBAlbum implements Serializable, Identifiable<AlbumId>
{
    /**
     * A null album maps to a null owner, so transforms over lists with null entries do not throw.
     */
    public static final Function<DBAlbum, PersonId> GET_OWNER = new Function<DBAlbum, PersonId>()
    {
        @Override
        public PersonId apply(DBAlbum input)
        {
            return input != null ? input.getOwnerId() : null;
        }
    };

    /**
     * A null album counts as not a module, so filtering with this predicate also drops null
     * entries.
     */
    public static final Predicate<DBAlbum> IS_MODULE = new Predicate<DBAlbum>()
    {
        @Override
        public boolean apply(DBAlbum input)
        {
            return input != null && input.isModule();
        }
    };

    /**
     * A null album maps to a null parent id rather than throwing.
     */
    public static final Function<DBAlbum, GlobalId> GET_PARENT_ID = new Function<DBAlbum, GlobalId>()
    {
        @Override
        public GlobalId apply(DBAlbum input)
        {
            return input != null ? input.getParentId() : null;
        }
    };

    /** serialVersionUID */
    private static final long serialVersionUID = -7590668220105006169L;

    private AlbumId _id;

    private GlobalId _parentId;

    /**
     * Defaults to false until setModule is called. IS_MODULE filters on it.
     */
    private boolean _module;

    private Date _createDate;

    private Date _editDate;

    private String _title;

    private String _description;

    private String _location;

    private boolean _friendsOnly;

    private PersonId _ownerId;

    /**
     * @return the id
     */
    @Override
    public AlbumId getId()
    {
        return _id;
    }

    /**
     * @param id the id to set
     */
    public void setId(AlbumId id)
    {
        _id = id;
    }

    /**
     * @return the parentId
     */
    @Nonnull
    public GlobalId getParentId()
    {
        // Marked non-null, but the field is null until setParentId is called. setParentId does not
        // reject null.
        return _parentId;
    }

    /**
     * @param parentId the parentId to set
     */
    public void setParentId(GlobalId parentId)
    {
        _parentId = parentId;
    }

    /**
     * @return the createDate
     */
    public Date getCreateDate()
    {
        // Both the getter and the setter for each date go through Dates.clone. toString prints the
        // raw fields instead.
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
     * @return the description
     */
    public String getDescription()
    {
        return _description;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description)
    {
        _description = description;
    }

    /**
     * @return the location
     */
    public String getLocation()
    {
        return _location;
    }

    /**
     * @param location the location to set
     */
    public void setLocation(String location)
    {
        _location = location;
    }

    /**
     * @return the friendsOnly
     */
    public boolean isFriendsOnly()
    {
        return _friendsOnly;
    }

    /**
     * @param friendsOnly the friendsOnly to set
     */
    public void setFriendsOnly(boolean friendsOnly)
    {
        _friendsOnly = friendsOnly;
    }

    /**
     * @return the module
     */
    public boolean isModule()
    {
        return _module;
    }

    /**
     * @param isModule the module to set
     */
    public void setModule(boolean isModule)
    {
        _module = isModule;
    }

    /**
     * @return the ownerId
     */
    @CheckForNull
    public PersonId getOwnerId()
    {
        // The owner may be absent. GET_OWNER also returns null in that case.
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
     * {@inheritDoc}
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Lists every stored field. The date fields are printed directly, not through Dates.clone.
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("parentId", _parentId)
                .add("module", _module)
                .add("createDate", _createDate)
                .add("editDate", _editDate)
                .add("title", _title)
                .add("description", _description)
                .add("location", _location)
                .add("friendsOnly", _friendsOnly)
                .add("ownerId", _ownerId)
                .toString();
    }
}
