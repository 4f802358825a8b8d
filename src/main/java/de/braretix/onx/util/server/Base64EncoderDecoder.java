package de.braretix.onx.util.server;

/**
 * Encoder/Decoder for Base64. This is a singleton, as we only need one instance.
 *
 */
public final class Base64EncoderDecoder extends AbstractEncoderDecoder<byte[], String> {
	/**
	 * Stateless, so one shared instance serves all callers.
	 */
	public static final Base64EncoderDecoder INSTANCE = new Base64EncoderDecoder();

	private Base64EncoderDecoder() {
		// Singleton
	}

	@Override
	public String encode(final byte[] plain) {
		// Produces URL-safe Base64 without line breaks, as configured in Base64Util.
		return Base64Util.encode(plain);
	}

	@Override
	public byte[] decode(final String encoded) {
		return Base64Util.decode(encoded);
	}
}
