/*
 * Pairs a stored album image with the set of actions the viewer may take on it, keeping the set
 * exactly as it was passed in.
 */
package de.braretix.onx.album.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.action.Action;

import java.util.Set;

public class Image extends DBAlbumImage
{

    /** serialVersionUID */
    private static final long serialVersionUID = 1L;

    private Set<Action> _may;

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
     * {@inheritDoc}
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Reports only the action count, or null when unset, and omits every inherited field.
        return MoreObjects.toStringHelper(this)
                .add("may", _may == null ? null : _may.size())
                .toString();
    }
}
