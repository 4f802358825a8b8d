package de.braretix.onx.util.server;

import com.google.common.base.Charsets;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.annotation.Nonnull;

import org.apache.commons.codec.binary.Hex;

public final class MD5Util {

    private MD5Util() {
    }

    /**
     * Liefert einen neuen {@link MessageDigest} basierend auf MD5.
     *
     * @return MD5 MessageDigest
     */
    @Nonnull
    private static MessageDigest createDigest() {
        try {
            // MessageDigest instances keep state and are not thread-safe, so each call gets a
            // fresh one.
            return MessageDigest.getInstance( "MD5" );
        } catch( NoSuchAlgorithmException e ) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException( "Die JVM unterstützt MD5 nicht!" );
        }
    }

    /**
     * Liefert den MD5 Wert eines ISO-8859-1 Byte Array generiert aus einer
     * Zeichenkette als Hex-String.
     *
     * @param string
     *            Zeichenkette
     * @return MD5 Wert
     */
    @Nonnull
    public static String getHexHash( @Nonnull String string ) {
        // Characters above U+00FF become '?' in ISO-8859-1, so such strings can share a hash. The
        // result is 32 lowercase hex characters.
        return new String( Hex.encodeHex( getByteHash( string.getBytes( Charsets.ISO_8859_1 ) ) ) );
    }

    @Nonnull
    public static String getHexHash( @Nonnull byte[] bytes ) {
        return new String( Hex.encodeHex( getByteHash( bytes ) ) );
    }

    /**
     * Liefert ein byte[] mit dem MD5 Wert der UTF-8 Bytes der Zeichenkette.
     *
     * @param s
     *            Zeichenkette
     * @return MD5 Wert als byte[]
     */
    @Nonnull
    public static byte[] getUtf8ByteHash( @Nonnull String s ) {
        // Differs from getHexHash(String) for non-ASCII text: "ä" is one byte in ISO-8859-1 but
        // two in UTF-8.
        return getByteHash( s.getBytes( Charsets.UTF_8 ) );
    }

    /**
     * Liefert ein byte[] mit dem MD5 Wert.
     *
     * @param b
     *            byte[]
     * @return MD5 Wert als byte[]
     */
    @Nonnull
    public static byte[] getByteHash( @Nonnull byte[] b ) {
        MessageDigest digest = createDigest();

        return digest.digest( b );
    }

}
