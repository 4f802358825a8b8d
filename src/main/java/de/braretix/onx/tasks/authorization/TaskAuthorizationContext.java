/*
 * Permission queries for the current person over task lists and tasks, referenced by
 * TaskAuthorizationItemId or by item. The may methods report a result in single, set and batch
 * forms. The check methods return nothing and declare PermissionDeniedException and
 * NotLoggedInException instead. Parameters are non-null unless marked otherwise.
 */
package de.braretix.onx.tasks.authorization;

import com.ellebex.toro.common.shared.model.NotLoggedInException;
import com.ellebex.toro.common.shared.model.PermissionDeniedException;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.tasks.authorization.model.TaskAuthorizationItem;
import de.braretix.onx.tasks.shared.model.TaskAuthorizationItemId;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The TaskAuthorizationContext is used to query the rights of a user for task lists and their contained
 * tasks.
 */
@ParametersAreNonnullByDefault
public interface TaskAuthorizationContext {
	
	/**
	 * Form that names no list or task, asking only whether the action itself is allowed.
	 */
	boolean may(TaskAction action);

	boolean may(TaskAuthorizationItemId item, TaskAction action);
	
	@Nonnull
	ImmutableSet<TaskAction> may(TaskAuthorizationItemId id, Set<TaskAction> actions);

	void check(TaskAuthorizationItemId id, TaskAction action) throws PermissionDeniedException, NotLoggedInException;

	void check(TaskAuthorizationItem<?> item, TaskAction action) throws PermissionDeniedException, NotLoggedInException;

	/**
	 * Throws a PermissionDeniedException if the current person may not perform the given action.
	 * @param action
	 * @throws PermissionDeniedException
	 * @throws NotLoggedInException
	 */
	public void check(TaskAction action) throws PermissionDeniedException, NotLoggedInException;

	@Nonnull
	public PersonId getPersonId();
	
	@CheckForNull
	public PersonId getNullablePersonId();

	void checkProfileVisibility(ImmutableSet<PersonId> personIds);

	/**
	 * Generic in T so the returned items keep the caller's element type without casts.
	 */
	@Nonnull
	public <T extends TaskAuthorizationItem<?>> Iterable<T> filterAllowedItems(Iterable<T> items,
			TaskAction permission);

	/**
	 * Batch form whose keys are Optional item ids, so an entry can be keyed by an absent id.
	 */
	@Nonnull
	public ImmutableSetMultimap<Optional<TaskAuthorizationItemId>, TaskAction> may(
			Iterable<? extends TaskAuthorizationItem<?>> items,
			ImmutableSet<TaskAction> permissions);


}
