/*
 * Summarises a wiki backup by its author's teaser and creation date, without the backed-up text,
 * as a plain serialisable bean.
 */
package de.braretix.onx.wikieditor.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.io.Serializable;
import java.util.Date;

public class WikiBackupTeaser implements Serializable
{

    /**
     * Leaves both author and date null.
     */
    public WikiBackupTeaser()
    {
        super();
    }

    /**
     * The date goes through setCreateDate, so the constructor and the setter handle it the same
     * way through Dates.clone.
     */
    public WikiBackupTeaser(final PersonTeaserModel author, final Date createDate)
    {
        super();
        _author = author;
        setCreateDate(createDate);
    }

    private static final long serialVersionUID = 7672467001643833192L;

    private PersonTeaserModel _author;
    private Date _createDate;

    public PersonTeaserModel getAuthor()
    {
        return _author;
    }

    public void setAuthor(PersonTeaserModel author)
    {
        _author = author;
    }

    public Date getCreateDate()
    {
        return Dates.clone(_createDate);
    }

    public void setCreateDate(final Date createDate)
    {
        _createDate = Dates.clone(createDate);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("author", _author)
                .add("createDate", _createDate)
                .toString();
    }

}
