/*
 * An import failure that keeps all of its underlying causes in an immutable list, while the
 * superclass receives at most one cause.
 */
package de.braretix.onx.migration.business;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import de.braretix.onx.common.business.BackendException;

public class ImportException extends BackendException {
	private static final long serialVersionUID = 1L;
	private final ImmutableList<Throwable> _ex;

	public ImportException(Throwable cause) {
		super(cause);
		_ex = ImmutableList.<Throwable> of(cause);
	}

	public ImportException(String msg, Throwable cause) {
		super(msg, cause);
		_ex = ImmutableList.<Throwable> of(cause);
	}

	/**
	 * A message-only failure records no causes.
	 */
	public ImportException(String msg) {
		super(msg);
		_ex = ImmutableList.<Throwable> of();
	}
	
	/**
	 * The first listed throwable becomes the superclass cause, and an empty list gives a null
	 * cause.
	 */
	public ImportException(ImmutableList<Throwable> ex) {
		super(Iterables.getFirst(ex, null));
		_ex = ex;
	}

	public ImmutableList<Throwable> getCauses() {
		return _ex;
	}
}
