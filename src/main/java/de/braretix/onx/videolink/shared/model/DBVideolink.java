package de.braretix.onx.videolink.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.Identifiable;

import java.io.Serializable;
import java.util.Date;

/**
 * VideoLink in der Datenbank.
 *
 */
public class DBVideolink implements Serializable, Identifiable<VideolinkId>
{
    /**
     * Funktion liefert vom übergebenen Videolink das Parent-Objekt
     */
    public static final Function<DBVideolink, GlobalId> GET_PARENT = new Function<DBVideolink, GlobalId>()
    {
        // Tolerates null so the function works on collections holding nulls. A null videolink
        // gives a null parent.
        @Override
        public GlobalId apply(final DBVideolink input)
        {
            return input != null ? input.getParentId() : null;
        }
    };

    /**
     * Funktion liefert vom übergebenen Videolink die PersonId des Autors
     */
    public static final Function<DBVideolink, PersonId> GET_AUTHOR_ID = new Function<DBVideolink, PersonId>()
    {
        // Tolerates null in the same way: a null videolink gives a null author id.
        @Override
        public PersonId apply(final DBVideolink input)
        {
            return input != null ? input.getAuthorId() : null;
        }
    };

    /**
     * Funktion liefert vom übergebenen Videolink die URL
     */
    public static final Function<DBVideolink, String> GET_URL = new Function<DBVideolink, String>()
    {
        // Tolerates null in the same way: a null videolink gives a null URL.
        @Override
        public String apply(final DBVideolink input)
        {
            return input != null ? input.getUrl() : null;
        }
    };

    /**
     * Version ID für die Serialization
     */
    private static final long serialVersionUID = 7732627312023707723L;

    /**
     * ID des Objectes
     */
    private VideolinkId _id;

    /**
     * ID des Parent Objekts
     */
    private GlobalId _parentId;

    /**
     * Title des Objekts
     */
    private String _title;

    /**
     * URL des Objekts
     */
    private String _url;

    /**
     * Datum der letzten Edits
     */
    private Date _editDate;

    /**
     * Erstelldatum des Objekts
     */
    private Date _createDate;

    /**
     * ID des Autors
     */
    private PersonId _authorId;

    /**
     * Dateiname des Videolinks
     */
    private String _fileName;

    /**
     * Konstruktor für die Klasse
     */
    public DBVideolink()
    {
        super();
    }

    /**
     * @return ID des Objekts
     */
    @Override
    public VideolinkId getId()
    {
        return _id;
    }

    /**
     * @param id
     *            des Videolinks
     */
    public void setId(final VideolinkId id)
    {
        // The id stays null until it is set. insertVideolink never reads it, so a new instance can
        // be inserted without one.
        this._id = id;
    }

    /**
     * @return ID des Parents
     */
    public GlobalId getParentId()
    {
        return _parentId;
    }

    /**
     * @param parent
     *            ID des Parents
     */
    public void setParentId(final GlobalId parent)
    {
        this._parentId = parent;
    }

    /**
     * @return Title des Videolinks
     */
    public String getTitle()
    {
        return _title;
    }

    /**
     * @param title
     *            Name des Videolinks
     */
    public void setTitle(final String title)
    {
        this._title = title;
    }

    /**
     * @return Link auf das eigentliche Video
     */
    public String getUrl()
    {
        return _url;
    }

    /**
     * @param url
     *            des eigentlichen Videos
     */
    public void setUrl(final String url)
    {
        this._url = url;
    }

    /**
     * @return Datum an dem zuletzt Editiert wurde
     */
    public Date getEditDate()
    {
        // Both date getters and setters pass through Dates.clone. Keep them symmetric if one side
        // changes.
        return Dates.clone(_editDate);
    }

    /**
     * @param editDate
     *            Zeitpunkt der Edits
     */
    public void setEditDate(final Date editDate)
    {
        this._editDate = Dates.clone(editDate);
    }

    /**
     * @return Zeitpunkt der Erstellung
     */
    public Date getCreateDate()
    {
        return Dates.clone(_createDate);
    }

    /**
     * @param createDate
     *            Zeitpunkt der erstellung
     */
    public void setCreateDate(final Date createDate)
    {
        this._createDate = Dates.clone(createDate);
    }

    /**
     * @return ID des Verfassers
     */
    public PersonId getAuthorId()
    {
        return _authorId;
    }

    /**
     * @param authorId
     *            des Verfassers
     */
    public void setAuthorId(final PersonId authorId)
    {
        this._authorId = authorId;
    }

    /**
     * Setter für den Dateinamen.
     *
     * @param fileName
     *            - Dateiname des geposteten Videolinks
     */
    public void setFileName(final String fileName)
    {
        // A non-empty file name is what makes Videolink.isInternalVideo return true. Null or empty
        // means not internal.
        _fileName = fileName;
    }

    /**
     * Getter für den Dateinamen.
     *
     * @return gibt den Dateiname, bzw. Videoname des Videolinks zurück
     */
    public String getFileName()
    {
        return _fileName;
    }

    /**
     * @return String-Darstellung des Videolinks
     */
    @Override
    public String toString()
    {
        // Reads the fields directly, so the dates here bypass the Dates.clone used by the getters.
        return MoreObjects.toStringHelper(this).add("id", _id)
                .add("parentId", _parentId)
                .add("title", _title)
                .add("url", _url)
                .add("editDate", _editDate)
                .add("createDate", _createDate)
                .add("authorId", _authorId)
                .add("fileName", _fileName)
                .toString();
    }
}
