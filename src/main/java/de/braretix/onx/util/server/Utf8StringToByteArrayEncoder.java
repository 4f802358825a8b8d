/*
 * Singleton codec that converts strings to UTF-8 bytes and back, so decoding the encoded bytes of
 * a valid string returns the same text.
 */
package de.braretix.onx.util.server;

import com.google.common.base.Charsets;

/**
 * Encodes strings to binary UTF-8 and back
 */
public final class Utf8StringToByteArrayEncoder extends AbstractEncoderDecoder<String, byte[]> {

  /**
   * Private constructor makes this the only instance.
   */
  public static final Utf8StringToByteArrayEncoder INSTANCE = new Utf8StringToByteArrayEncoder();

  private Utf8StringToByteArrayEncoder() {
    // Hidden constructor
  }

  @Override
  public byte[] encode( String plain ) {
    return plain.getBytes( Charsets.UTF_8 );
  }

  @Override
  public String decode( byte[] encoded ) {
    return new String( encoded, Charsets.UTF_8 );
  }
}
