package de.braretix.onx.container.shared.model;

import com.ellebex.toro.common.shared.model.ServiceException;

/**
 * Container for field name constants of entity version validation.
 */
public class EntityVersionException extends ServiceException {
	/**
	 * The string values are the keys themselves. Renaming a constant leaves them unchanged, but
	 * editing a value changes which key is reported.
	 */
	public static final String FIELD_REVIEWER_MANDATORY = "reviewer";

	public static final String REVIEWER_INVALID = "reviewer_invalid";

	public static final String FIELD_EXPIRATION_DATE = "expirationDate";

	public static final String FIELD_RELEASE_DATE = "releaseDate";

	/**
	 * Field name for the version change message.
	 */
	public static final String FIELD_CHANGE_MESSAGE = "changeMessage";

	/**
	 * Field name for the version comment for reviewers.
	 */
	public static final String FIELD_COMMENT_FOR_REVIEWER = "messageForReviewers";

	private static final long serialVersionUID = 2339026754461710286L;

}
