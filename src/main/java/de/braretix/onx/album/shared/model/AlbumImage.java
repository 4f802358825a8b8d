/*
 * Extends the stored album image with what a viewer of it needs: the actions they may take, the
 * author's teaser, an icon URL and the id of the album's parent. It serves these through
 * JCMediaContent, and the comment support is built on them. The image's own id is the parent for
 * comments, and commenting is allowed only when the action set holds COMMENT_CREATE. Each field is
 * filled by a setter after construction, so setMay must run before mayComment is called.
 */
package de.braretix.onx.album.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.JCMediaContent;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The extended AlbumImage.
 * 
 **/
public class AlbumImage extends DBAlbumImage
        implements JCMediaContent<AlbumImageId>
{
    /** serialVersionUID */
    private static final long serialVersionUID = 4900184532489807562L;

    private ImmutableSet<Action> _may;

    private PersonTeaserModel _author;

    private String _iconUrl;

    private GlobalId _parentOfAlbum;

    /**
     * @return the parentOfAlbum
     */
    @Nonnull
    public GlobalId getParentOfAlbum()
    {
        return _parentOfAlbum;
    }

    /**
     * @param parentOfAlbum the parentOfAlbum to set
     */
    public void setParentOfAlbum(@Nonnull GlobalId parentOfAlbum)
    {
        _parentOfAlbum = parentOfAlbum;
    }

    /**
     * @return the may
     */
    @Nonnull
    public ImmutableSet<Action> getMay()
    {
        return _may;
    }

    /**
     * @param may the may to set
     */
    public void setMay(@Nonnull ImmutableSet<Action> may)
    {
        _may = may;
    }

    /**
     * @return the creator.
     */
    @Override
    public PersonTeaserModel getAuthor()
    {
        return _author;
    }

    /**
     * @param author the author to set
     */
    public void setAuthor(@Nonnull PersonTeaserModel author)
    {
        _author = author;
    }

    /**
     * @return the iconUrl
     */
    @Override
    public String getIconUrl()
    {
        return _iconUrl;
    }

    /**
     * @param iconUrl the iconUrl to set
     */
    public void setIconUrl(@Nullable String iconUrl)
    {
        _iconUrl = iconUrl;
    }

    @Override
    public GlobalId getCommentParentId()
    {
        // Comments attach directly to the image, so the id inherited from DBAlbumImage is
        // returned; it stays null until setId has been called.
        return getId();
    }

    @Override
    public boolean mayComment()
    {
        // While _may is still unset this throws NullPointerException rather than returning false,
        // so setMay has to come first.
        return _may.contains(StaticAction.COMMENT_CREATE);
    }

    /**
     * {@inheritDoc}
     *
     * @see de.braretix.onx.album.shared.model.DBAlbumImage#getTitle()
     */
    @Override
    public String getTitle()
    {
        return super.getTitle();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // Lists only this subclass's fields and shows the action set by its size alone; the
        // inherited id, title and filename are left out.
        return MoreObjects.toStringHelper(this)
                .add("may", _may == null ? null : _may.size())
                .add("author", _author)
                .add("iconUrl", _iconUrl)
                .toString();
    }
}
