/*
 * Holds the release data for an entity version, copied value by value from any
 * IEntityVersionRelease, and is checked at class level by ValidEntityVersionRelease. Every field
 * except the author is final, so setAuthor can replace only the author after construction.
 */
package de.braretix.onx.container.shared.server.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.server.model.validation.constraint.ValidEntityVersionRelease;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionType;
import de.braretix.onx.container.shared.model.IEntityVersionRelease;

import java.util.List;

import javax.annotation.Nonnull;

@ValidEntityVersionRelease
public class EntityVersionReleaseData
    implements IEntityVersionRelease
{
    /**
     * This field is not final, unlike the others, because setAuthor may overwrite it after
     * construction.
     */
    private PersonId _author;
    private final EntityVersionId _versionId;
    private final EntityVersionType _versionType;
    private final String _changeMessage;
    private final DateWithoutTimezone _releaseDate;
    private final DateWithoutTimezone _expirationDate;
    /**
     * It stores whatever the source's getReviewer returned; no copy is made here, and the value
     * may be null.
     */
    private final List<PersonId> _reviewer;
    private final String _commentForReviewer;

    /**
     * Each value is read through the source's getter exactly once, at construction.
     */
    public EntityVersionReleaseData(@Nonnull final IEntityVersionRelease releaseData)
    {
        _author = releaseData.getAuthor();
        _versionId = releaseData.getVersionId();
        _versionType = releaseData.getVersionType();
        _changeMessage = releaseData.getChangeMessage();
        _releaseDate = releaseData.getReleaseDate();
        _expirationDate = releaseData.getExpirationDate();
        _reviewer = releaseData.getReviewer();
        _commentForReviewer = releaseData.getCommentForReviewer();
    }

    @Override
    public EntityVersionId getVersionId()
    {
        return _versionId;
    }

    @Override
    public EntityVersionType getVersionType()
    {
        return _versionType;
    }

    @Override
    public String getChangeMessage()
    {
        return _changeMessage;
    }

    @Override
    public DateWithoutTimezone getReleaseDate()
    {
        return _releaseDate;
    }

    @Override
    public DateWithoutTimezone getExpirationDate()
    {
        return _expirationDate;
    }

    @Override
    public List<PersonId> getReviewer()
    {
        return _reviewer;
    }

    @Override
    public String getCommentForReviewer()
    {
        return _commentForReviewer;
    }

    @Override
    public String toString()
    {
        // Reviewers are reported only as a count, or as null when the list is null, not as the
        // list of ids.
        return MoreObjects.toStringHelper(this) //
                .add("author", _author) //
                .add("versionId", _versionId) //
                .add("versionType", _versionType) //
                .add("changeMessage", _changeMessage) //
                .add("releaseDate", _releaseDate) //
                .add("expirationDate", _expirationDate) //
                .add("reviewer", _reviewer == null ? null : _reviewer.size()) //
                .add("commentForReviewer", _commentForReviewer) //
                .toString();
    }

    @Override
    public PersonId getAuthor()
    {
        return _author;
    }

    /**
     * This is the only mutator; it replaces the author taken from the source, and null is
     * accepted.
     */
    @Override
    public void setAuthor(final PersonId author)
    {
        _author = author;
    }
}
