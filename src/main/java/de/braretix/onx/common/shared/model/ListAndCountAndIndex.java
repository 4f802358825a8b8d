/*
 * Adds an int index to a ListAndCount. The copying constructor takes over another list's elements
 * and count, and toString reports only the index, leaving out the elements and the count.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.MoreObjects;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Collection;

@SuppressFBWarnings(value = "EQ_DOESNT_OVERRIDE_EQUALS", justification = "unclear what side effects will appear if adding equals and hashcode after so many years...")
public class ListAndCountAndIndex<T> extends ListAndCount<T> {

	private static final long serialVersionUID = 7764461780806972265L;
	private int _index;

	public ListAndCountAndIndex() {
	}

	public ListAndCountAndIndex(final ListAndCount<T> l, final int index) {
		// Resolves to the Collection constructor, copying l's elements, so later changes to l are
		// not reflected here.
		super(l.getMaxCount(), l);
		this._index = index;
	}

	public ListAndCountAndIndex(final int maxCount, final Collection<? extends T> data,
			final int index) {
		super(maxCount, data);
		this._index = index;
	}

	public int getIndex() {
		return _index;
	}

	public void setIndex(final int index) {
		this._index = index;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)//
				.add("index", _index)//
				.toString();
	}
}
