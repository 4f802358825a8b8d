/*
 * Holds a UUID as two 64-bit halves, the high half first, and derives equality, hash, order and
 * the 36-character text form only from those two longs. randomUUID and fromString both build
 * through the constructor, and an instance never changes after it is made.
 */
package java.util;

import java.io.Serializable;

/**
 * The client's java.util.UUID, which GWT does not emulate (super source of the module
 * de.braretix.gwt.Gwt): the members the shared id classes call, with the text form and the random
 * version 4 ids of the JDK's class. Sent by RPC through UUID_CustomFieldSerializer.
 */
public final class UUID implements Serializable, Comparable<UUID> {

	private final long mostSigBits;

	private final long leastSigBits;

	public UUID(final long mostSigBits, final long leastSigBits) {
		this.mostSigBits = mostSigBits;
		this.leastSigBits = leastSigBits;
	}

	public static UUID randomUUID() {
		long most = 0;
		long least = 0;
		for (int i = 0; i < 4; i++) {
			// Four rounds of 16 random bits fill each half. (long)(Math.random() * 0x10000) always
			// lies between 0 and 0xFFFF, so each chunk fits exactly into the 16 bits freed by the
			// shift.
			most = (most << 16) | (long) (Math.random() * 0x10000);
			least = (least << 16) | (long) (Math.random() * 0x10000);
		}
		// Clears bits 12 to 15 of the high half and puts 4 there, the version of a random id.
		most = (most & ~0xF000L) | 0x4000L;
		// Forces the top two bits of the low half to binary 10, the variant that the JDK's random
		// ids carry.
		least = (least & 0x3FFFFFFFFFFFFFFFL) | 0x8000000000000000L;
		return new UUID(most, least);
	}

	public static UUID fromString(final String name) {
		final String[] components = name.split("-");
		if (components.length != 5) {
			throw new IllegalArgumentException("Invalid UUID string: " + name);
		}
		final long[] values = new long[5];
		for (int i = 0; i < 5; i++) {
			// A group may be shorter than its printed width but not empty; the fifth allows up to
			// 12 digits, the others up to 8. Wider values in the middle three are masked below:
			// "1-12345-1-1-1" parses with 0x2345 as its second group.
			if (components[i].isEmpty() || components[i].length() > (i == 4 ? 12 : 8)) {
				throw new IllegalArgumentException("Invalid UUID string: " + name);
			}
			try {
				values[i] = Long.parseLong(components[i], 16);
			} catch (final NumberFormatException e) {
				throw new IllegalArgumentException("Invalid UUID string: " + name);
			}
		}
		return new UUID((values[0] << 32) | ((values[1] & 0xFFFFL) << 16) | (values[2] & 0xFFFFL),
			((values[3] & 0xFFFFL) << 48) | (values[4] & 0xFFFFFFFFFFFFL));
	}

	public long getMostSignificantBits() {
		return mostSigBits;
	}

	public long getLeastSignificantBits() {
		return leastSigBits;
	}

	@Override
	public String toString() {
		// Cuts the halves into the 8-4-4-4-12 hex groups; any sign bits that the arithmetic shifts
		// bring in above a group are masked away by digits.
		return digits(mostSigBits >> 32, 8) + "-" + digits(mostSigBits >> 16, 4) + "-" + digits(mostSigBits, 4) + "-"
			+ digits(leastSigBits >> 48, 4) + "-" + digits(leastSigBits, 12);
	}

	private static String digits(final long value, final int digits) {
		final long hi = 1L << (digits * 4);
		// Sets the bit just above the wanted width, so toHexString writes exactly digits + 1
		// characters, then drops the leading 1. For value 0xA and 4 digits, 0x1000A prints as
		// "1000a" and the result is "000a": lower case and zero-padded.
		return Long.toHexString(hi | (value & (hi - 1))).substring(1);
	}

	@Override
	public int hashCode() {
		final long hilo = mostSigBits ^ leastSigBits;
		// Folds the XOR of the halves to 32 bits, the same formula as the JDK's UUID.
		return ((int) (hilo >> 32)) ^ (int) hilo;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof UUID)) {
			return false;
		}
		final UUID other = (UUID) obj;
		return mostSigBits == other.mostSigBits && leastSigBits == other.leastSigBits;
	}

	@Override
	public int compareTo(final UUID other) {
		// Compares the halves as signed longs, the high half first.
		final int most = Long.compare(mostSigBits, other.mostSigBits);
		return most != 0 ? most : Long.compare(leastSigBits, other.leastSigBits);
	}
}
