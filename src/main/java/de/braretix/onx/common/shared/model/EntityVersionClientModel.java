/*
 * Copies an entity version into a flat serializable object for the client. The mapping constructor
 * reads the given version's getters once and keeps related records only as ids. It converts only
 * the status, through EntityStatusClientModel.TO_CLIENT_MODEL; every other value is stored as
 * returned. The source's modification date is not copied. After construction only the id and the
 * draft number have setters.
 */
package de.braretix.onx.common.shared.model;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityStatusClientModel;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionType;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Lightweight base class for the data being sent to the browser. This class does not support any hierarchical structure (=no Children),
 * except for author and entity, which are only defined by their IDs.
 * This class contains all serializable attributes of the logic interface.
 */
public class EntityVersionClientModel implements Serializable {

	private static final long serialVersionUID = 2L;
	private EntityVersionId _id;
	private EntityId _entityId;
	private PersonId _authorId;
	private int _majorVersion;
	private int _minorVersion;
	private int _draftVersion;
	private String _changeMessage;
	private String _commentForReviewers;
	private String _declineMessage;
	private EntityStatusClientModel _status;
	private EntityVersionType _versionType;
	private EntityVersionType _targetType;
	private DateWithoutTimezone _releaseDate;
	private DateWithoutTimezone _expirationDate;
	private DateWithoutTimezone _creationDate;

	/**
	 * Leaves every reference field null and the three version numbers at zero, so getters marked
	 * non-null return null until deserialization fills them.
	 */
	@Deprecated
	public EntityVersionClientModel() {
		// for serialization
	}

	/**
	 * Map the provided versionTO to the client model structure
	 *
	 * @param origin not <code>null</code>.
	 */
	public EntityVersionClientModel(@Nonnull IEntityVersion origin) {
		_id = origin.getId();
		_entityId = origin.getEntityId();
		_authorId = origin.getAuthorId();
		_majorVersion = origin.getMajorVersion();
		_minorVersion = origin.getMinorVersion();
		_draftVersion = origin.getDraftVersion();
		_changeMessage = origin.getChangeMessage();
		_commentForReviewers = origin.getCommentForReviewers();
		_declineMessage = origin.getDeclineMessage();
		// The status is the only value converted rather than stored as returned, since the source
		// and client status types differ.
		_status = EntityStatusClientModel.TO_CLIENT_MODEL.apply(origin.getStatus());
		_versionType = origin.getVersionType();
		_targetType = origin.getTargetType();
		_releaseDate = origin.getReleaseDate();
		_expirationDate = origin.getExpirationDate();
		_creationDate = origin.getCreationDate();
	}

	@Nonnull
	public EntityVersionId getId() {
		return _id;
	}

	public void setId(@Nonnull final EntityVersionId id) {
		_id = id;
	}

	@Nonnull
	public EntityId getEntityId() {
		return _entityId;
	}

	@Nonnull
	public PersonId getAuthorId() {
		return _authorId;
	}

	public int getMajorVersion() {
		return _majorVersion;
	}

	public int getMinorVersion() {
		return _minorVersion;
	}

	public int getDraftVersion() {
		return _draftVersion;
	}

	/**
	 * Changing the draft number also changes getVersionString, which is computed on each call
	 * rather than stored.
	 */
	public void setDraftVersion(final int draftVersion) {
		_draftVersion = draftVersion;
	}

	@CheckForNull
	public String getChangeMessage() {
		return _changeMessage;
	}

	@CheckForNull
	public String getCommentForReviewers() {
		return _commentForReviewers;
	}

	@CheckForNull
	public String getDeclineMessage() {
		return _declineMessage;
	}

	@Nonnull
	public EntityStatusClientModel getStatus() {
		return _status;
	}

	@Nonnull
	public EntityVersionType getVersionType() {
		return _versionType;
	}

	@CheckForNull
	public EntityVersionType getTargetType() {
		return _targetType;
	}

	@CheckForNull
	public DateWithoutTimezone getReleaseDate() {
		return _releaseDate;
	}

	@CheckForNull
	public DateWithoutTimezone getExpirationDate() {
		return _expirationDate;
	}

	@Nonnull
	public String getVersionString() {
		// Built from the three numbers on every call: major 2, minor 1 and draft 0 give "2.1.0",
		// and an instance from the serialization constructor gives "0.0.0".
		return _majorVersion + "." + _minorVersion + "." + _draftVersion;
	}

	@CheckForNull
	public DateWithoutTimezone getCreationDate() {
		return _creationDate;
	}

	/**
	 * Lists every field in declaration order, including the three free-text messages.
	 */
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("id", _id)
				.add("entityId", _entityId)
				.add("authorId", _authorId)
				.add("majorVersion", _majorVersion)
				.add("minorVersion", _minorVersion)
				.add("draftVersion", _draftVersion)
				.add("changeMessage", _changeMessage)
				.add("commentForReviewers", _commentForReviewers)
				.add("declineMessage", _declineMessage)
				.add("status", _status)
				.add("versionType", _versionType)
				.add("targetType", _targetType)
				.add("releaseDate", _releaseDate)
				.add("expirationDate", _expirationDate)
				.add("creationDate", _creationDate)
				.toString();
	}
}
