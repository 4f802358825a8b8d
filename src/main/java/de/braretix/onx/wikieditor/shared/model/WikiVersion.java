/*
 * Represents a single wiki version with its text: the id and version number required by
 * WikiVersionTeaser, plus the text, an optional author and a creation date. All fields are set in
 * the constructor and only getters follow, so an instance does not change through its own methods.
 */
package de.braretix.onx.wikieditor.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Version. Version enthält einen Text.
 */
public class WikiVersion implements WikiVersionTeaser
{

    private static final long serialVersionUID = 5116191870210659542L;

    private PersonTeaserModel _author;
    private String _text;
    private Date _createDate;
    private WikiVersionId _id;
    private int _version;

    /**
     * Deprecated; leaves every reference field null and the version number 0.
     */
    @Deprecated
    public WikiVersion()
    {
        super();
    }

    /**
     * Only the author may be null; the date is stored through Dates.clone.
     */
    @ParametersAreNonnullByDefault
    public WikiVersion(final WikiVersionId id, final int version, final String text, @Nullable final PersonTeaserModel author, final Date createDate)
    {
        super();
        _id = id;
        _version = version;
        _text = text;
        _author = author;
        _createDate = Dates.clone(createDate);
    }

    @CheckForNull
    public PersonTeaserModel getAuthor()
    {
        return _author;
    }

    @Nonnull
    public String getText()
    {
        return _text;
    }

    @Nonnull
    public Date getCreateDate()
    {
        return Dates.clone(_createDate);
    }

    @Override
    public WikiVersionId getId()
    {
        return _id;
    }

    @Override
    public int getVersion()
    {
        return _version;
    }

    @Override
    public String toString()
    {
        // Includes the whole text, so the output grows with the page.
        return MoreObjects.toStringHelper(this)
                .add("id", _id)
                .add("version", _version)
                .add("text", _text)
                .add("author", _author)
                .add("createDate", _createDate)
                .toString();
    }
}
