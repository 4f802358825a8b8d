/*
 * Adapts a general authorization context, bound to one user, to the task-specific authorization
 * interface. Every method forwards to the wrapped context. Only the set-based may call and
 * checkProfileVisibility reshape their input or output on the way. The wrapped context is the only
 * state and is fixed at construction.
 */
package de.braretix.onx.tasks.authorization.impl;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.business.ProfileReadRole;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.tasks.authorization.TaskAction;
import de.braretix.onx.tasks.authorization.TaskAuthorizationContext;
import de.braretix.onx.tasks.authorization.model.TaskAuthorizationItem;
import de.braretix.onx.tasks.shared.model.TaskAuthorizationItemId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Implementation of {@link TaskAuthorizationContext}
 */
@ParametersAreNonnullByDefault
public class TaskAuthorizationContextImpl implements TaskAuthorizationContext {

	/**
	 * Receives every call; all permission answers and the current user id come from it.
	 */
	private final AuthorizationCheckContextWithUserId _authCtx;

	public TaskAuthorizationContextImpl(AuthorizationCheckContextWithUserId authCtx) {
		_authCtx = authCtx;
	}

	@Override
	public ImmutableSet<TaskAction> may(TaskAuthorizationItemId itemId, Set<TaskAction> actions) {
		// ImmutableSet.copyOf hands over an immutable snapshot of the requested actions and throws
		// on a null element; filter(TaskAction.class) keeps only result elements that are
		// TaskAction instances, which lets the return type narrow to ImmutableSet<TaskAction>.
		return FluentIterable.from(_authCtx.may(itemId, ImmutableSet.copyOf(actions))).filter(TaskAction.class).toSet();
	}

	@Override
	public boolean may(TaskAuthorizationItemId taskId, TaskAction action) {
		return _authCtx.may(taskId, action);
	}

	@Override
	public PersonId getPersonId() {
		return _authCtx.getUserId();
	}

	@Override
	public PersonId getNullablePersonId() {
		// Reads the same user id as getPersonId.
		return _authCtx.getUserId();
	}

	@Override
	public void check(TaskAuthorizationItemId taskId, TaskAction action) {
		_authCtx.check(taskId, action);
	}

	@Override
	public void check(TaskAuthorizationItem<?> taskItem, TaskAction action) {
		_authCtx.check(taskItem, action);
	}

	@Override
	public void check(TaskAction action) {
		_authCtx.check(action);
	}

	@Override
	public void checkProfileVisibility(ImmutableSet<PersonId> personIds) {
		// Each person id becomes a ProfileReadRole, so a single check covers read access to every
		// given profile; duplicate ids collapse in the set, and the raw cast lets the role set
		// reach the wrapped check method.
		_authCtx.check((ImmutableCollection) personIds.stream().map(ProfileReadRole::of).collect(ImmutableSet.toImmutableSet()));
	}

	@Override
	public <T extends TaskAuthorizationItem<?>> Iterable<T> filterAllowedItems(Iterable<T> items, TaskAction action) {
		return _authCtx.filterAllowedItems(items, action);
	}

	@Override
	public ImmutableSetMultimap<Optional<TaskAuthorizationItemId>, TaskAction> may(Iterable<? extends TaskAuthorizationItem<?>> items, ImmutableSet<TaskAction> actions) {
		return _authCtx.may(items, actions);
	}

	@Override
	public boolean may(TaskAction action) {
		return _authCtx.may(action);
	}

}
