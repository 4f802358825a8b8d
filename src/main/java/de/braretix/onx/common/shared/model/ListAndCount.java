/*
 * An ArrayList that also carries an int count, set by the caller or, in the paging constructor, to
 * the full size of the list a page was cut from. A caller thus gets both a page of items and how
 * many existed. transform maps the elements while keeping the count, and a subclass adds an index
 * on top.
 */
package de.braretix.onx.common.shared.model;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * equals and hashCode come from ArrayList, so lists with equal elements but different counts
 * compare equal.
 */
@SuppressFBWarnings(value = "EQ_DOESNT_OVERRIDE_EQUALS", justification = "unclear what side effects will appear if adding equals and hashcode after so many years...")
public class ListAndCount<T> extends ArrayList<T> {
	private static final long serialVersionUID = 8839539381779271974L;

	/**
	 * The maximum count of items that were allowed to be found.
	 */
	private int _maxCount = 0;

	public ListAndCount(final int maxCount, final Collection<? extends T> data) {
		super(data);
		_maxCount = maxCount;
	}

	public ListAndCount(final int maxCount, @Nonnull final Iterable<? extends T> data) {
		// Delegates to the capacity constructor, which leaves the count at zero; that is why the
		// count is assigned again on the next line.
		this(maxCount);
		_maxCount = maxCount;
		Iterables.addAll(this, data);
	}

	public ListAndCount() {
	}

	public ListAndCount(final int initialCapacity) {
		super(initialCapacity);
	}

	public ListAndCount(@Nonnull final List<? extends T> originalList, final int offset, final int count) {
		// Clamping keeps a negative count from reaching ArrayList, which throws on a negative
		// capacity.
		super(Math.max(count, 0));

		_maxCount = originalList.size();

		// Example: a list of size 10 with offset 8 and count 5 gives end 10, so two items are
		// added and the count is 10. An offset of 10 or more yields an empty page, and a negative
		// offset reaches subList and throws.
		if (offset < _maxCount && count > 0) {
			final int end = Math.min(offset + count, _maxCount);
			addAll(originalList.subList(offset, end));
		}
	}

	public int getMaxCount() {
		return _maxCount;
	}

	public void setMaxCount(final int maxCount) {
		this._maxCount = maxCount;
	}

	public static <T> ListAndCount<T> emptyListAndCount() {
		final ListAndCount<T> result = new ListAndCount<T>(0);
		result.setMaxCount(0);
		return result;
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this)
				.add("super", super.toString())//
				.add("maxCount", _maxCount)//
				.toString();
	}

	@Nonnull
	public static <I, O> ListAndCount<O> transform(@Nonnull final ListAndCount<I> input,
			@Nonnull final Function<? super I, ? extends O> function) {
		// The lazy transformed view is copied into the new list here, so the function runs on each
		// element now and the result does not follow later changes to input.
		return new ListAndCount<O>(input._maxCount, Lists.transform(input, function));
	}
}
