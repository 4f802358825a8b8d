package de.braretix.onx.album.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Set;

/**
 * Album adds view data to the stored DBAlbum fields: cover image, permitted actions, image count
 * and owner. Setters keep the references they are given.
 */
public class Album extends DBAlbum
{

    /** serialVersionUID */
    private static final long serialVersionUID = -6811388141670053706L;

    private AlbumImage _albumImage;

    /**
     * Null until setMay is called. toString checks for that.
     */
    private Set<Action> _may;

    private int _imageCount;

    private PersonTeaserModel _owner;

    /**
     * @return the albumImage
     */
    public AlbumImage getAlbumImage()
    {
        return _albumImage;
    }

    /**
     * @param albumImage the albumImage to set
     */
    public void setAlbumImage(AlbumImage albumImage)
    {
        _albumImage = albumImage;
    }

    /**
     * @return the may
     */
    public Set<Action> getMay()
    {
        return _may;
    }

    /**
     * @param may the may to set
     */
    public void setMay(Set<Action> may)
    {
        _may = may;
    }

    /**
     * @return the imageCount
     */
    public int getImageCount()
    {
        return _imageCount;
    }

    /**
     * @param imageCount the imageCount to set
     */
    public void setImageCount(int imageCount)
    {
        _imageCount = imageCount;
    }

    /**
     * @return the owner
     */
    public PersonTeaserModel getOwner()
    {
        return _owner;
    }

    /**
     * @param owner the owner to set
     */
    public void setOwner(PersonTeaserModel owner)
    {
        _owner = owner;
    }

    /**
     * {@inheritDoc}
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Prints only the album's own extra fields and the size of the action set. Inherited
        // DBAlbum fields are not included, because super.toString is not called.
        return MoreObjects.toStringHelper(this)
                .add("albumImage", _albumImage)
                .add("imageCount", _imageCount)
                .add("may", _may == null ? null : _may.size())
                .add("owner", _owner)
                .toString();
    }
}
