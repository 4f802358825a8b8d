/*
 * Turns one captured call into a single audit entry, meant to run on an executor thread. run
 * builds a "Type.method" name, a map of parameter names to audit strings and a result string
 * through AuditingUtil. It then passes these, together with the user id and the call's start time,
 * to the AuditingLogger. A parameter appears in the map only if its annotations pass
 * AuditingUtil.shouldAppend.
 */
package de.braretix.onx.auditing.business.impl;

import com.google.common.collect.ImmutableMap;

import de.braretix.onx.auditing.business.AuditingLogger;
import de.braretix.onx.auditing.server.AuditingAspectData;
import de.braretix.onx.auditing.server.AuditingUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.aspectj.lang.reflect.MethodSignature;

public class AsyncAuditingTask implements Runnable
{

	private final AuditingAspectData _auditingData;
	private final AuditingLogger _auditingLogger;

	public AsyncAuditingTask( @Nonnull final AuditingAspectData auditingData, @Nonnull final AuditingLogger auditingLogger)
	{
		_auditingData = auditingData;
		_auditingLogger = auditingLogger;
	}

	@Override
	public void run()
	{
		final MethodSignature signature = _auditingData.getMethodSignature();
		final Method method = signature.getMethod();

		final String calledMethod = resolveMethodName( _auditingData.getMethodClass(), method);
		final ImmutableMap<String, String> parameterMap =
			resolveParameterMap( signature, method, _auditingData.getMethodArgs());
		final String logResult = resolveResult( method, _auditingData.getResultOrError());

		_auditingLogger.logExecution(
			_auditingData.getUserId(),
			calledMethod,
			parameterMap,
			logResult,
			_auditingData.getStartTime());
	}

	@Nonnull
	private String resolveMethodName( @Nonnull final Class<?> type, @Nonnull final Method method)
	{
		return AuditingUtil.getNameFor( type) + "." + AuditingUtil.getNameFor( method, method.getName());
	}

	@Nonnull
	private String resolveResult( @Nonnull final Method method, @Nullable final Object result)
	{
		return AuditingUtil.toAuditString( method, result);
	}

	@Nonnull
	private ImmutableMap<String, String> resolveParameterMap(
		@Nonnull final MethodSignature signature,
		@Nonnull final Method method,
		@Nonnull final List<?> args)
	{
		// With no arguments, parameter names and annotations are not read at all.
		if( args.isEmpty()) {
			return ImmutableMap.of();
		}

		// When the signature gives no names, the zero-based position is used as the key, so the
		// second argument is keyed "1".
		final String[] parameterNames = signature.getParameterNames();
		final Annotation[][] parameterAnnotations = method.getParameterAnnotations();
		final ImmutableMap.Builder<String, String> parameterMapBuilder = ImmutableMap.builder();

		int i = 0;
		// Arguments are matched to names and annotations by position, which assumes the list holds
		// one entry per declared parameter, in declaration order.
		for( final Object arg : args) {
			resolveParameterMap(
				arg,
				(parameterNames != null) ? parameterNames[i] : String.valueOf( i),
				parameterAnnotations[i],
				parameterMapBuilder);
			i++;
		}

		// Guava's builder throws on duplicate keys, so two parameters that resolve to the same
		// audit name make build fail.
		return parameterMapBuilder.build();
	}

	private void resolveParameterMap(
		@Nullable final Object value,
		@Nonnull final String name,
		@Nonnull final Annotation[] annotations,
		@Nonnull final ImmutableMap.Builder<String, String> builder)
	{
		if( AuditingUtil.shouldAppend( annotations)) {
			// The key can be replaced by an annotation-derived name, and the value can be
			// transformed by getValueFor before it is turned into a string.
			builder.put( AuditingUtil.getNameFor( annotations, name), AuditingUtil.toAuditString( AuditingUtil.getValueFor( annotations, value)));
		}
	}
}
