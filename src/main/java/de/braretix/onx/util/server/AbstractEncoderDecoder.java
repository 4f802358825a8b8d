package de.braretix.onx.util.server;

import javax.annotation.Nonnull;

/**
 * Utility class to allow for easier composition of EncoderDecoder.
 *
 *
 * @param <D>
 *            type of plain/decoded values
 * @param <E>
 *            type of encoded values
 */
public abstract class AbstractEncoderDecoder<D, E> implements EncoderDecoder<D, E> {
	@Override
	public final <EN> EncoderDecoder<D, EN> wrap(final EncoderDecoder<E, EN> toWrap) {
		// On encode, this instance runs first and toWrap second; decode runs them in reverse.
		return new ComposeEncoderDecoder<>(this, toWrap);
	}

	private static final class ComposeEncoderDecoder<D, Z, E> extends AbstractEncoderDecoder<D, E> {
		private final EncoderDecoder<D, Z> _dz;
		private final EncoderDecoder<Z, E> _ze;

		private ComposeEncoderDecoder(@Nonnull final EncoderDecoder<D, Z> dz, @Nonnull final EncoderDecoder<Z, E> ze) {
			_dz = dz;
			_ze = ze;
		}

		@Override
		public E encode(final D plain) {
			// E.g. AES then Base64: plain bytes become encrypted bytes, then a string.
			return _ze.encode(_dz.encode(plain));
		}

		@Override
		public D decode(final E encoded) {
			// The outer layer is undone first, then this layer.
			return _dz.decode(_ze.decode(encoded));
		}
	}

}
