package de.braretix.onx.videolink.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;

import de.braretix.onx.common.shared.model.JCMediaContent;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Set;

import javax.annotation.Nullable;

/**
 * Fully loaded videolink entity. Instances of this class contain additional information about the Videolink.
 *
 */
public class Videolink extends DBVideolink implements JCMediaContent<VideolinkId>
{
    /**
     * Für Serialisierung von Videolink.
     */
    private static final long serialVersionUID = -3934666123693628088L;

    /**
     * Text für das Videoeinbetten.
     */
    private String _embedHTML;

    /**
     * Thumbnail bild für das angeteaserte Videos
     */
    private String _thumbnailURL;

    /**
     * Autordetails
     */
    private PersonTeaserModel _author;

    /**
     * What the user may do with this video.
     */
    private Set<Action> _may;

    /**
     * What the user may do with the parent object of this video.
     */
    private Set<Action> _parentMay;

    /**
     * Url das WebIcons eines Videolinks
     */
    private String _iconUrl;

    /**
     * @return embedHTML
     */
    public String getEmbedHTML()
    {
        return _embedHTML;
    }

    /**
     * @param embedHTML
     *            Text für das Videoeinbetten setzen
     */
    public void setEmbedHTML(final String embedHTML)
    {
        this._embedHTML = embedHTML;
    }

    /**
     * @return ThumbnailURL
     */
    public String getThumbnailURL()
    {
        return _thumbnailURL;
    }

    /**
     * @param thumbnailURL
     *            für das angeteaserte Videos setzen
     */
    public void setThumbnailURL(final String thumbnailURL)
    {
        this._thumbnailURL = thumbnailURL;
    }

    /**
     * @return Autordetails
     */
    @Override
    public PersonTeaserModel getAuthor()
    {
        return _author;
    }

    /**
     * @param author
     *            Autordetails setzen
     */
    public void setAuthor(final PersonTeaserModel author)
    {
        this._author = author;
    }

    /**
     * @return May
     */
    public Set<Action> getMay()
    {
        return _may;
    }

    /**
     * @param may
     *            May
     */
    public void setMay(final Set<Action> may)
    {
        this._may = may;
    }

    /**
     * @return parentMay
     */
    public Set<Action> getParentMay()
    {
        return _parentMay;
    }

    /**
     * @param parentMay
     *            parentMay setzen
     */
    public void setParentMay(final Set<Action> parentMay)
    {
        this._parentMay = parentMay;
    }

    @Override
    public GlobalId getCommentParentId()
    {
        // The videolink is its own comment parent. Comments attach to its own id, not to
        // getParentId().
        return getId();
    }

    /**
     * @return true if mayComment.
     */
    @Override
    public boolean mayComment()
    {
        // setMay must be called first; while _may is null this throws NullPointerException.
        return _may.contains(StaticAction.COMMENT_CREATE);
    }

    /**
     * @return true, if the video is a self-hosted video.
     */
    public boolean isInternalVideo()
    {
        // Decided by the file name alone. For example, "clip.mp4" gives true, while null or ""
        // gives false, whatever the URL.
        return !Strings.isNullOrEmpty(getFileName());
    }

    /**
     * Setzt die URL zum Icon
     *
     * @param iconUrl
     *            Url zum Symbol
     */
    public void setIconUrl(@Nullable final String iconUrl)
    {
        _iconUrl = iconUrl;
    }

    /**
     * @return iconURL
     */
    @Override
    public String getIconUrl()
    {
        return _iconUrl;
    }

    /**
     * @return Title
     */
    @Override
    public String getTitle()
    {
        // Only delegates to DBVideolink.getTitle, so the behaviour is unchanged.
        return super.getTitle();
    }

    /**
     * @return Stringfy-Result
     */
    @Override
    public String toString()
    {
        // Prints only the sizes of the action sets, and none of the inherited DBVideolink fields
        // such as id or url.
        return MoreObjects.toStringHelper(this).add("embedHTML", _embedHTML)
                .add("thumbnailURL", _thumbnailURL)
                .add("author", _author)
                .add("may", _may == null ? null : _may.size())
                .add("parentMay", _parentMay == null ? null : _parentMay.size())
                .add("iconUrl", _iconUrl)
                .toString();
    }
}
