/*
 * Holds the album module's data for one parent item: the parent's id, the actions the viewer may
 * take there and a list of images to show. It is built either empty, for setters to fill, or all
 * at once by the three-argument constructor. As ModuleData it reports content through hasData,
 * which looks only at the image list.
 */
package de.braretix.onx.album.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.ModuleData;

import java.util.List;
import java.util.Set;

public class Albums implements ModuleData
{

    /** serialVersionUID */
    private static final long serialVersionUID = 735785497846970000L;

    private GlobalId _parentId;

    private ImmutableSet<Action> _may;

    private ImmutableList<AlbumImage> _randomImages;

    /**
     * Creates an empty instance.
     */
    public Albums()
    {
    }

    public Albums(
            GlobalId parentId,
            ImmutableSet<Action> may,
            ImmutableList<AlbumImage> randomImages)
    {
        _parentId = parentId;
        _may = may;
        _randomImages = randomImages;
    }

    /**
     * @return the parentId
     */
    public GlobalId getParentId()
    {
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
     * @return the may
     */
    public Set<Action> getMay()
    {
        // The stored ImmutableSet is handed out as a plain Set; its mutators throw
        // UnsupportedOperationException, so callers cannot change the permissions through it.
        return _may;
    }

    /**
     * @param may the may to set
     */
    public void setMay(ImmutableSet<Action> may)
    {
        _may = may;
    }

    /**
     * @return the randomImages
     */
    public List<AlbumImage> getRandomImages()
    {
        return _randomImages;
    }

    /**
     * @param randomImages the randomImages to set
     */
    public void setRandomImages(ImmutableList<AlbumImage> randomImages)
    {
        _randomImages = randomImages;
    }

    /**
     * {@inheritDoc}
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // The collections are shown by size only, with null printed where either is unset.
        return MoreObjects.toStringHelper(this)
                .add("parentId", _parentId)
                .add("may", _may == null ? null : _may.size())
                .add("randomImages", _randomImages == null ? null : _randomImages.size())
                .toString();
    }

    /**
     * @see de.braretix.onx.container.shared.model.ModuleData#hasData()
     */
    @Override
    public boolean hasData()
    {
        // A null list and an empty list both give false, so a module that has permissions but no
        // images reports no data.
        return _randomImages != null && !_randomImages.isEmpty();
    }
}
