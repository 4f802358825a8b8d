package de.braretix.onx.scim.business;

/**
 * An attribute of a SCIM extension schema, split from its compact form, for example
 * <code>urn:ietf:params:scim:schemas:extension:myExtension:2.0:User:foo</code> into the schema id
 * <code>urn:ietf:params:scim:schemas:extension:myExtension:2.0:User</code> and the attribute name
 * <code>foo</code>.
 */
public record ExtensionAttribute(String schemaId, String attributeName) {

  private static final String EXTENSION_SCHEMA_PREFIX = "urn:ietf:params:scim:schemas:extension:";

  /**
   * Splits at the last colon.
   *
   * @throws IllegalArgumentException if the string has no schema id or no attribute name
   */
  public static ExtensionAttribute fromCompactString(final String compact) {
    final int separator = compact.lastIndexOf(':');
    if (separator <= 0 || separator == compact.length() - 1) {
      throw new IllegalArgumentException("Not a SCIM extension attribute: '" + compact + "'");
    }
    return new ExtensionAttribute(compact.substring(0, separator), compact.substring(separator + 1));
  }

  /**
   * The extension's own name, the first segment after the extension prefix, for example
   * <code>myExtension</code>; the whole schema id when it does not start with the prefix.
   */
  public String derivedSchemaName() {
    if (!schemaId.regionMatches(true, 0, EXTENSION_SCHEMA_PREFIX, 0, EXTENSION_SCHEMA_PREFIX.length())) {
      return schemaId;
    }
    final String rest = schemaId.substring(EXTENSION_SCHEMA_PREFIX.length());
    final int end = rest.indexOf(':');
    return end < 0 ? rest : rest.substring(0, end);
  }
}
