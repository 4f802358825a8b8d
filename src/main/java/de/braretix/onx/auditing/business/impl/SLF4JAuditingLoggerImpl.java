/*
 * Writes each audit entry as one INFO line through SLF4J, and the timestamp is not part of the
 * text. getLogText nests a helper named after the method, holding the parameters in map order,
 * inside a "call" helper, then flattens the result to a single line.
 */
package de.braretix.onx.auditing.business.impl;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.auditing.business.AuditingLogger;
import de.braretix.onx.common.shared.model.PersonId;

import java.util.Date;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SLF4JAuditingLoggerImpl implements AuditingLogger
{
	private static final Logger LOG = LoggerFactory.getLogger( SLF4JAuditingLoggerImpl.class);

	@Override
	public void logExecution(
		final PersonId userId,
		final String calledMethod,
		final ImmutableMap<String, String> parameterMap,
		final String result,
		final Date timestamp)
	{
		LOG.info( getLogText( userId, calledMethod, parameterMap, result));
	}

	@Nonnull
	@VisibleForTesting
	public String getLogText(
		@Nullable final PersonId userId,
		@Nonnull final String calledMethod,
		@Nonnull final ImmutableMap<String, String> parameterMap,
		@Nonnull final String result)
	{
		final MoreObjects.ToStringHelper methodPart = MoreObjects.toStringHelper( calledMethod);
		for( final Map.Entry<String, String> arg : parameterMap.entrySet()) {
			methodPart.add( arg.getKey(), arg.getValue());
		}

		final MoreObjects.ToStringHelper callPart = MoreObjects.toStringHelper( "call");
		// The output looks like "call{user=null, action=X.m{a=1}, result=ok}". A null user is
		// printed as "null" and is not omitted.
		callPart.add( "user", userId).add( "action", methodPart).add( "result", result);

		return toOneLineString( callPart.toString());
	}

	@Nonnull
	private String toOneLineString( @Nonnull final String string)
	{
		// Newlines become spaces, carriage returns and tabs are removed, and runs of spaces
		// collapse into one. For example, "a\r\n\tb" becomes "a b".
		return string.replaceAll( "\n", " ")
			.replaceAll( "\r", "")
			.replaceAll( "\t", "")
			.replaceAll( "[ ]+", " ");
	}
}
