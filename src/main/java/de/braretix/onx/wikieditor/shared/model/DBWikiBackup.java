/*
 * Holds a backed-up wiki text together with the editor it belongs to, its author and a creation
 * date, as a serialisable bean with getters and setters. The backup has no id field of its own;
 * getId derives the id from the editor id.
 */
package de.braretix.onx.wikieditor.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;

import java.io.Serializable;
import java.util.Date;

/**
 * Backup eines Wiki-Textes.
 */
public class DBWikiBackup implements Serializable
{

    public DBWikiBackup()
    {
    };

    /**
     * Leaves _createDate null; only setCreateDate assigns it.
     */
    public DBWikiBackup(WikiEditorId wikiEditorId, String text, PersonId authorId)
    {
        super();
        _wikiEditorId = wikiEditorId;
        _text = text;
        _authorId = authorId;
    }

    private static final long serialVersionUID = 780514358190983871L;

    private WikiEditorId _wikiEditorId;
    private String _text;
    private PersonId _authorId;
    private Date _createDate;

    public WikiEditorId getWikiEditorId()
    {
        return _wikiEditorId;
    }

    public void setWikiEditorId(WikiEditorId wikiEditorId)
    {
        _wikiEditorId = wikiEditorId;
    }

    public String getText()
    {
        return _text;
    }

    public void setText(String text)
    {
        _text = text;
    }

    public PersonId getAuthorId()
    {
        return _authorId;
    }

    public void setAuthorId(PersonId authorId)
    {
        _authorId = authorId;
    }

    /**
     * Reading and writing the date both go through Dates.clone instead of exposing the raw field.
     */
    public Date getCreateDate()
    {
        return Dates.clone(_createDate);
    }

    public void setCreateDate(final Date createDate)
    {
        _createDate = Dates.clone(createDate);
    }

    /**
     * Liefert einen WikiBackupId. Achtung: Enthält die _wikiEditorId!
     */
    public WikiBackupId getId()
    {
        // Reuses the editor's numeric id, so editor 42 gives WikiBackupId 42; with no editor id
        // set, this throws NullPointerException.
        return new WikiBackupId(_wikiEditorId.getId());
    }

    @Override
    public String toString()
    {
        // The full text goes into the output, so a long backup produces a long string.
        return MoreObjects.toStringHelper(this)
                .add("wikiEditorId", _wikiEditorId)
                .add("text", _text)
                .add("authorId", _authorId)
                .add("createDate", _createDate)
                .toString();
    }

}
