/*
 * Accessors for the release data of an entity version: author, reviewers, optional change message
 * and reviewer comment, version id and type, and optional release and expiration dates. The author
 * is the one property with a setter.
 */
package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;

import de.braretix.onx.common.shared.model.PersonId;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public interface IEntityVersionRelease {

	/**
	 * Limits only; nothing in this interface checks string lengths against them.
	 */
	int CHANGE_MESSAGE_MAX_LENGTH = 500;
	int COMMENT_FOR_REVIEWER_MAX_LENGTH = 250;

	@Nonnull
	public PersonId getAuthor();

	public void setAuthor(@Nonnull PersonId author);

	@Nonnull
	public List<PersonId> getReviewer();

	@CheckForNull
	public String getChangeMessage();

	@CheckForNull
	public String getCommentForReviewer();

	@Nonnull
	public EntityVersionId getVersionId();

	@Nonnull
	public EntityVersionType getVersionType();

	@CheckForNull
	public DateWithoutTimezone getReleaseDate();

	@CheckForNull
	public DateWithoutTimezone getExpirationDate();

}
