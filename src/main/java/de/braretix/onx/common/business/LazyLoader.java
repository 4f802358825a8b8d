package de.braretix.onx.common.business;

import javax.annotation.Nonnull;

/**
 * Lazy loader that loads the value on demand.
 */
public abstract class LazyLoader<T> {
	/**
	 * The lazily loaded value.
	 */
	private transient volatile T _value = null;

	/**
	 * Returns the value, calls {@link #load()} on the first call.
	 *
	 * @return the value
	 */
	@Nonnull
	public T get() {
		// A null field means "not loaded yet", so a load() that returns null is run again on every
		// get(). There is no lock, so concurrent first calls may each run load().
		if (_value == null) {
			// volatile makes the stored reference visible to other threads once it is assigned.
			_value = load();
		}
		return _value;
	}

	/**
	 * Loads the value. This method is called on the first call of {@link #get()}
	 * and its result is internally buffered. Each further call to {@code get()} will return the
	 * cached value of this method.
	 * <pre>
	 * public LazyLoader&lt;Collection&lt;DocumentId&gt;&gt; getDocuments(Module module) {
	 * 		return new LazyLoader&lt;Collection&lt;DocumentId&gt;&gt;() {
	 * 			protected Collection&lt;DocumentId&gt; load() {
	 * 				// This method's result is buffered and returned by each call to get().
	 * 				return getDao().getDocuments(module);
	 * 			}
	 * 		}
	 * }
	 * </pre>
	 *
	 * @return the object
	 */
	@Nonnull
	protected abstract T load();
}
