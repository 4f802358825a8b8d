/*
 * Declares storage for expiring passwords in two forms: one keyed by person and chat user type,
 * the other by user name and system name. Each form has lookup and write methods. Both lookups may
 * return null. Expiry times are Joda DateTime values.
 */
package de.braretix.onx.chat.integration.persistence;

import de.braretix.onx.chat.integration.persistence.ibatis.model.ExpiringChatSystemUserPasswordIbatisModel;
import de.braretix.onx.chat.shared.model.ChatUserType;
import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.joda.time.DateTime;

@ParametersAreNonnullByDefault
public interface JabberTemporaryPasswordDAO {

	/**
	 * May return null, so callers must handle a missing password for that person and type.
	 */
	@CheckForNull
	public String getByPersonIdAndType(final PersonId personId, final ChatUserType type);

	public void deleteByPersonIdAndType(final PersonId personId, final ChatUserType type);

	public void tryInsert(final PersonId personId, final ChatUserType type, final String password,
			final DateTime expiresAt);

	public void update(final PersonId personId, final ChatUserType type, final String password,
			final DateTime expiresAt);

	@CheckForNull
	public ExpiringChatSystemUserPasswordIbatisModel getChatSystemUserPassword(final String userName,
			final String systemName);

	/**
	 * The expiry may be null, unlike every other parameter, which the interface-wide annotation
	 * makes non-null.
	 */
	public void insertChatSystemUserPassword(final String userName, final String systemName, final String password,
			@Nullable final DateTime password_expires_at);

	/**
	 * The boolean result reports whether the update succeeded, which lets callers tell a missing
	 * row apart from a written one.
	 */
	public boolean updateChatSystemUserPassword(final String userName, final String systemName, final String password,
			@Nullable final DateTime password_expires_at);
}
