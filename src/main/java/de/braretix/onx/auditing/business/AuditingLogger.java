package de.braretix.onx.auditing.business;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;

import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

// the auditing functionality is thread-safe, so all implementing classes should also be thread-safe!
public interface AuditingLogger
{
	/**
	 * Called from the auditing executor's threads. The timestamp is when the audited call started,
	 * not when the entry is written.
	 */
	void logExecution(
		@Nullable final PersonId userId,
		@Nonnull final String calledMethod,
		@Nonnull final ImmutableMap<String, String> parameterMap,
		@Nonnull final String result,
		@Nonnull final Date timestamp);
}
