/*
 * Describes one version without its text: the id and number from WikiVersionTeaserBean, plus
 * author, creation date and allowed actions. For a restore, it also holds the restored version's
 * number and id. The constructor fixes every field, and afterwards the fields are only read.
 */
package de.braretix.onx.wikieditor.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.util.Dates;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import java.util.Date;

import javax.annotation.Nullable;

/**
 *
 * Ein Wiki-Eintrag. Darf nie verändert werden.
 *
 */
public class WikiVersionBadgeBean extends WikiVersionTeaserBean implements WikiVersionBadge
{

    private static final long serialVersionUID = 8095210094115680710L;
    private PersonTeaserModel _author;
    private Date _createDate;
    private ImmutableSet<Action> _may;
    private Integer _restoredVersion;
    private WikiVersionId _restoredVersionId;

    @Deprecated
    public WikiVersionBadgeBean()
    {
        super();
    }

    /**
     * restoredVersion and restoredVersionId may be null and are stored unchecked; the date goes
     * through Dates.clone.
     */
    public WikiVersionBadgeBean(WikiVersionId id, int version, PersonTeaserModel author, @Nullable Integer restoredVersion,
            @Nullable WikiVersionId restoredVersionId, Date createDate, ImmutableSet<Action> may)
    {
        super(id, version);
        _author = author;
        _restoredVersion = restoredVersion;
        _restoredVersionId = restoredVersionId;
        _createDate = Dates.clone(createDate);
        _may = may;
    }

    @Override
    public PersonTeaserModel getAuthor()
    {
        return _author;
    }

    @Override
    public Integer getRestoredVersion()
    {
        return _restoredVersion;
    }

    @Override
    public WikiVersionId getRestoredVersionId()
    {
        return _restoredVersionId;
    }

    @Override
    public Date getCreateDate()
    {
        return Dates.clone(_createDate);
    }

    /**
     * Narrows the interface's Set return type to ImmutableSet, so callers that hold the bean type
     * get the immutable type.
     */
    @Override
    public ImmutableSet<Action> getMay()
    {
        return _may;
    }

    @Override
    public String toString()
    {
        // Lists only this class's fields; the id and version number from the superclass are not
        // part of the output.
        return MoreObjects.toStringHelper(this)
                .add("author", _author)
                .add("restoredVersion", _restoredVersion)
                .add("restoredVersionId", _restoredVersionId)
                .add("createDate", _createDate)
                .add("may", _may)
                .toString();
    }
}
