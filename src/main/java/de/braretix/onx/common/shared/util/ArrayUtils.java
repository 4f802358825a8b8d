package de.braretix.onx.common.shared.util;

import java.lang.reflect.Array;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Array helper class.
 */
@ParametersAreNonnullByDefault
public class ArrayUtils {

	/**
	 * Rotates an array.
	 *
	 * @param array
	 *            the array to rotate
	 * @param shift
	 *            the positions to shift
	 *
	 * @param <V>
	 *            element class
	 *
	 * @param clz
	 *            element class
	 *
	 * @return the rotated array
	 */
	@Nonnull
	public static <V> V[] rotateArray(final Class<V> clz, final V[] array, final int shift) {
		@SuppressWarnings("unchecked")
		final V[] result = (V[]) Array.newInstance(clz, array.length);
		// Brings the shift into [0, length). Example: length 5, shift -2 gives s = 3, so the
		// element at index 0 lands at index 3.
		final int s = (shift >= 0) ? (shift % array.length) : (shift % array.length + array.length);
		// Element k moves to index (k + s) % length.
		System.arraycopy(array, 0, result, s, array.length - s);
		System.arraycopy(array, array.length - s, result, 0, s);
		return result;
	}

	@Nonnull
	public static Integer[] range(final int min, final int max) {
		// max is exclusive: range(2, 5) gives [2, 3, 4].
		final Integer[] result = new Integer[max - min];
		for (int i = min; i < max; i++) {
			result[i - min] = i;
		}
		return result;
	}

}
