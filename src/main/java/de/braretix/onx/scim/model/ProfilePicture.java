package de.braretix.onx.scim.model;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.regex.Pattern;

/**
 * A profile picture, as transmitted via SCIM - a base64 encoded image as plain string, without its
 * type being explicitly specified. The type is derived from the image header; only JPEG, PNG and
 * GIF are supported.
 */
public record ProfilePicture(String mimeType, String data) {

  private static final Pattern DATA_URI_PREFIX = Pattern.compile("^data:[^;,]*;base64,", Pattern.CASE_INSENSITIVE);
  private static final Pattern WHITESPACE = Pattern.compile("\\s");
  private static final Pattern BASE64 = Pattern.compile("^[A-Za-z0-9+/]+={0,2}$");

  /**
   * 16 base64 characters decode to 12 bytes, enough to hold the longest signature checked (PNG, 8
   * bytes).
   */
  private static final int HEADER_BASE64_LENGTH = 16;
  private static final int BASE64_BLOCK_LENGTH = 4;
  private static final int BASE64_BLOCK_BYTES = 3;

  private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
  private static final byte[] JPEG_SIGNATURE = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF};
  private static final byte[] GIF87A_SIGNATURE = "GIF87a".getBytes(StandardCharsets.US_ASCII);
  private static final byte[] GIF89A_SIGNATURE = "GIF89a".getBytes(StandardCharsets.US_ASCII);

  /**
   * Parses a raw input value into an embeddable profile picture.
   *
   * @param rawValue the base64 encoded image data; may optionally be prefixed by a data URI
   * @throws IllegalArgumentException if the value is not valid base64 image data or denotes an
   *     unsupported image type
   */
  public static ProfilePicture parse(final String rawValue) {
    // Trim first because the data URI pattern is anchored at the start; whitespace inside the
    // base64 is removed after the prefix is stripped.
    final String base64 =
        WHITESPACE
        .matcher(DATA_URI_PREFIX.matcher(rawValue.trim()).replaceFirst(""))
        .replaceAll("");
    // A length that is a multiple of 4 means the substring below covers whole blocks and decodes
    // without error; the regex allows '=' only as up to two trailing characters.
    if (base64.length() < HEADER_BASE64_LENGTH
        || base64.length() % BASE64_BLOCK_LENGTH != 0
        || !BASE64.matcher(base64).matches()) {
      throw new IllegalArgumentException("Profile picture is not valid base64 encoded image data");
    }
    // Only the header is decoded; the full payload is checked by pattern, not by decoding.
    final byte[] header = Base64.getDecoder().decode(base64.substring(0, HEADER_BASE64_LENGTH));
    // The stored data is the stripped form without prefix or whitespace, which sizeInBytes relies
    // on.
    return new ProfilePicture(detectMimeType(header), base64);
  }

  /** The size of the decoded image data in bytes. */
  public int sizeInBytes() {
    // The formula assumes data came through parse: whole 4-character blocks and padding only at
    // the end.
    final int padding = data.endsWith("==") ? 2 : data.endsWith("=") ? 1 : 0;
    // Example: "AAAAAA==" has length 8, so 8 / 4 * 3 - 2 = 4 bytes.
    return data.length() / BASE64_BLOCK_LENGTH * BASE64_BLOCK_BYTES - padding;
  }

  private static String detectMimeType(final byte[] header) {
    if (matchesAt(header, PNG_SIGNATURE)) {
      return "image/png";
    }
    if (matchesAt(header, JPEG_SIGNATURE)) {
      return "image/jpeg";
    }
    // Both GIF header variants map to the same type.
    if (matchesAt(header, GIF87A_SIGNATURE) || matchesAt(header, GIF89A_SIGNATURE)) {
      return "image/gif";
    }
    throw new IllegalArgumentException(
        "Unsupported profile picture format, supported formats are PNG, JPEG and GIF");
  }

  /**
   * Compares only the leading bytes and returns false when the header is shorter than the
   * signature.
   */
  private static boolean matchesAt(final byte[] value, final byte[] signature) {
    final int offset = 0;
    return value.length >= offset + signature.length
        && Arrays.equals(value, offset, offset + signature.length, signature, 0, signature.length);
  }
}
