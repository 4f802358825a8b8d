package de.braretix.onx.util.server;

import javax.annotation.Nonnull;

/**
 * Encodes and decodes types.
 * 
 * An example encoding could be encrypting the plain value with AES and then encoding the result with Base64.
 * 
 *
 * @param <D>
 *            plain information type
 * @param <E>
 *            encoded type
 */
public interface EncoderDecoder<D, E> {
	/**
	 * Encode a value.
	 * 
	 * @param plain
	 *            to encode
	 */
	@Nonnull
	E encode(@Nonnull D plain);

	/**
	 * Decode a value.
	 * 
	 * 
	 * @param encoded
	 *            value to decode
	 * @return decoded value, not <tt>null</tt>
	 */
	@Nonnull
	D decode(@Nonnull E encoded);

	/**
	 * Wrap plain types with the given encoded delegate.
	 * 
	 * @param toWrap
	 *            delegate to decode/encode encoded data
	 * @return decoder/encoder combination for the plain types
	 */
	@Nonnull
	<EN> EncoderDecoder<D, EN> wrap(@Nonnull EncoderDecoder<E, EN> toWrap);
}
