/*
 * Extends the success and error result with a map from id to a detail object. Builder.addDetails
 * records the id as a success and stores its detail in one step, so every detail key is also in
 * the success set. build() passes the details together with the inherited builders' contents to
 * the public constructor.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import javax.annotation.Nonnull;

public class FailedAndSuccessfulActionsDetails<I extends ItemId, T> extends FailedAndSuccessfulActions<I> {
	private static final long serialVersionUID = 1L;

	@Nonnull
	private ImmutableMap<I, T> _details;

	@Deprecated
	public FailedAndSuccessfulActionsDetails() {
	}

	public FailedAndSuccessfulActionsDetails(@Nonnull final ImmutableMap<I, T> details,
			@Nonnull final ImmutableSet<I> successfullyProcessedObjects,
			@Nonnull final ImmutableSetMultimap<I, String> errorMessages) {
		super(successfullyProcessedObjects, errorMessages);
		_details = details;
	}

	@Nonnull
	public ImmutableMap<I, T> getDetails() {
		return _details;
	}

	@Nonnull
	public static <I extends ItemId, T> Builder<I, T> getBuilder() {
		return new Builder<I, T>();
	}

	@Override
	public String toString() {
		// Joins two helper strings, both named after the runtime class: first the successes and
		// errors, then the details.
		return super.toString() + MoreObjects.toStringHelper(this).add("details", _details).toString();
	}

	public static class Builder<I extends ItemId, T> extends FailedAndSuccessfulActions.Builder<I> {

		private final ImmutableMap.Builder<I, T> _detailsBuilder = ImmutableMap.builder();

		@Nonnull
		public Builder<I, T> addDetails(@Nonnull final I id, @Nonnull final T object) {
			addSuccessfullyProcessedObject(id);
			// ImmutableMap.Builder throws IllegalArgumentException at build() on a duplicate key,
			// so two addDetails calls with one id make build() fail, while the success set would
			// simply ignore the repeat.
			_detailsBuilder.put(id, object);
			return this;
		}

		@Override
		public FailedAndSuccessfulActionsDetails<I, T> build() {
			// Ids added through the inherited success methods or add() have no details entry; only
			// addDetails fills both.
			return new FailedAndSuccessfulActionsDetails<>(
					_detailsBuilder.build(),
					_successfullyProcessedObjectsBuilder.build(),
					_errorMessagesBuilder.build());
		}
	}
}
