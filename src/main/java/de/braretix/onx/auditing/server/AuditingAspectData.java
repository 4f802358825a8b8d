/*
 * Collects the state of one intercepted method call: start time, caller id, signature, arguments,
 * declaring class, result or error, and flags for ignoring the call or recording a change. Setters
 * return this so they can be chained. A call depth counter, changed by registerCall and
 * unregisterCall, tells through isRootCall whether any registered call is still open.
 */
package de.braretix.onx.auditing.server;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Lists;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.util.Dates;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.aspectj.lang.reflect.MethodSignature;

public class AuditingAspectData {
	/**
	 * Set only by setStartTime(), from the current clock.
	 */
	private Date _startTime;
	private boolean _ignoreExecution = false;
	private boolean _changeHappened = false;
	private Object _result;
	private Throwable _error;
	private PersonId _userId;
	/**
	 * Starts at 0, and each registerCall must be matched by an unregisterCall. After register,
	 * register, unregister the depth is 1 and isRootCall is false.
	 */
	private int _callDepth = 0;
	private MethodSignature _methodSignature;
	private List<?> _methodArgs;
	private Class<?> _methodClass;

	/**
	 * @return the ignoreExecution
	 */
	public boolean isIgnoreExecution() {
		return _ignoreExecution;
	}

	/**
	 * @param ignoreExecution
	 *            the ignoreExecution to set
	 */
	@Nonnull
	public AuditingAspectData setIgnoreExecution(final boolean ignoreExecution) {
		_ignoreExecution = ignoreExecution;
		return this;
	}

	/**
	 * @return the changeHappened
	 */
	public boolean isChangeHappened() {
		return _changeHappened;
	}

	/**
	 * @param changeHappened
	 *            the changeHappened to set
	 */
	@Nonnull
	public AuditingAspectData setChangeHappened(final boolean changeHappened) {
		_changeHappened = changeHappened;
		return this;
	}

	@CheckForNull
	public Object getResult() {
		return _result;
	}

	@Nonnull
	public AuditingAspectData setResult(final @Nullable Object result) {
		_result = result;
		return this;
	}

	@CheckForNull
	public Throwable getError() {
		return _error;
	}

	@Nonnull
	public AuditingAspectData setError(final @Nullable Throwable error) {
		_error = error;
		return this;
	}

	@Nonnull
	public AuditingAspectData setStartTime() {
		_startTime = new Date();
		return this;
	}

	@Nonnull
	public Date getStartTime() {
		return Dates.clone(_startTime);
	}

	@Nonnull
	public AuditingAspectData setUserId(final @Nullable PersonId userId) {
		_userId = userId;
		return this;
	}

	@CheckForNull
	public PersonId getUserId() {
		return _userId;
	}

	@Nonnull
	public AuditingAspectData setMethodSignature(
			final @Nonnull MethodSignature signature) {
		_methodSignature = signature;
		return this;
	}

	@Nonnull
	public MethodSignature getMethodSignature() {
		return _methodSignature;
	}

	@Nonnull
	public AuditingAspectData setMethodArgs(
			@Nonnull final Object[] args) {
		// Copies the array into a new list and wraps it read-only, so later writes to the array do
		// not show. Null elements are kept, while a null array fails in Lists.newArrayList.
		_methodArgs = Collections.unmodifiableList(Lists.newArrayList(args));
		return this;
	}

	@Nonnull
	public List<?> getMethodArgs() {
		return _methodArgs;
	}

	@CheckForNull
	public Object getResultOrError() {
		// When both are set the error wins, so a failed call reports its exception rather than its
		// result.
		return _error != null ? _error : _result;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("startTime", _startTime)
				.add("ignoreExecution", _ignoreExecution)
				.add("changeHappened", _changeHappened)
				.add("result", _result)
				.add("error", _error)
				.add("userId", _userId)
				.add("callDepth", _callDepth)
				.add("methodSignature", _methodSignature)
				.add("methodeArgs", _methodArgs)
				.toString();
	}

	/**
	 * True before any registerCall, and again once every registered call has been unregistered.
	 */
	public boolean isRootCall() {
		return _callDepth == 0;
	}

	public void registerCall() {
		_callDepth++;
	}

	public void unregisterCall() {
		_callDepth--;
	}

	public AuditingAspectData setMethodClass(final Class<?> methodClass) {
		_methodClass = methodClass;
		return this;
	}

	public Class<?> getMethodClass() {
		return _methodClass;
	}
}
