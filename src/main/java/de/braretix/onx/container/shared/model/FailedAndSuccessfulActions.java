/*
 * Immutable, serializable result of a bulk operation: a set of ids that succeeded and a
 * set-multimap from id to error messages. Instances are built through Builder, which collects
 * entries in Guava builders and copies them in build(). Results of several runs are merged by
 * passing each one to Builder.add. Nothing keeps the two parts apart, so one id may appear both as
 * a success and with errors.
 */
package de.braretix.onx.container.shared.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Multimap;

import java.io.Serializable;

import javax.annotation.Nonnull;

public class FailedAndSuccessfulActions<T extends ItemId> implements Serializable {
	private static final long serialVersionUID = 1L;

	@Nonnull
	private ImmutableSet<T> _successfullyProcessedObjects;

	@Nonnull
	private ImmutableSetMultimap<T, String> _errorMessages;

	/**
	 * Assigns neither field; filled instances come from the protected constructor, which
	 * Builder.build() calls.
	 */
	@Deprecated
	public FailedAndSuccessfulActions() {
	}

	protected FailedAndSuccessfulActions(@Nonnull final ImmutableSet<T> successfullyProcessedObjects,
			@Nonnull final ImmutableSetMultimap<T, String> errorMessages) {
		_successfullyProcessedObjects = successfullyProcessedObjects;
		_errorMessages = errorMessages;
	}

	@Nonnull
	public ImmutableSet<T> getSuccessfullyProcessedObjects() {
		return _successfullyProcessedObjects;
	}

	@Nonnull
	public ImmutableMultimap<T, String> getErrorMessages() {
		return _errorMessages;
	}

	@Nonnull
	public static <T extends ItemId> Builder<T> builder() {
		return new Builder<T>();
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("successfullyProcessedObjects", _successfullyProcessedObjects)
				.add("errorMessages", _errorMessages)
				.toString();
	}

	public static class Builder<T extends ItemId> {

		/**
		 * Protected so the details subclass builder can build from the same collected state.
		 */
		protected final ImmutableSet.Builder<T> _successfullyProcessedObjectsBuilder = ImmutableSet.builder();
		protected final ImmutableSetMultimap.Builder<T, String> _errorMessagesBuilder = ImmutableSetMultimap.builder();

		@Nonnull
		public Builder<T> add(@Nonnull final FailedAndSuccessfulActions<? extends T> actions) {
			_successfullyProcessedObjectsBuilder.addAll(actions.getSuccessfullyProcessedObjects());
			_errorMessagesBuilder.putAll(actions.getErrorMessages());
			return this;
		}

		@Nonnull
		public Builder<T> addErrorMessages(@Nonnull final Iterable<? extends T> ids, @Nonnull final String message) {
			// Builds a multimap from the one message to all ids, then inverts it so each id maps
			// to that message. For ids [a, b] and "denied" this gives {a=[denied], b=[denied]}.
			// Empty ids add nothing.
			addErrorMessages(ImmutableMultimap.<String, T> builder().putAll(message, ids).build().inverse());
			return this;
		}

		@Nonnull
		public Builder<T> addErrorMessages(@Nonnull final Multimap<? extends T, String> messages) {
			_errorMessagesBuilder.putAll(messages);
			return this;
		}

		@Nonnull
		public Builder<T> addErrorMessage(@Nonnull final T id, @Nonnull final String message) {
			// Guava's immutable builders reject null keys and values with NullPointerException.
			_errorMessagesBuilder.put(id, message);
			return this;
		}

		@Nonnull
		public Builder<T> addSuccessfullyProcessedObject(@Nonnull final T id) {
			_successfullyProcessedObjectsBuilder.add(id);
			return this;
		}

		@Nonnull
		public Builder<T> addSuccessfullyProcessedObjects(@Nonnull final Iterable<? extends T> ids) {
			_successfullyProcessedObjectsBuilder.addAll(ids);
			return this;
		}

		@Nonnull
		public FailedAndSuccessfulActions<T> build() {
			// Each call copies the current contents, so later additions to this builder do not
			// change results already built.
			return new FailedAndSuccessfulActions<T>(
					_successfullyProcessedObjectsBuilder.build(),
					_errorMessagesBuilder.build());
		}
	}
}
