package de.braretix.onx.util.server.quill;

import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Attributes of a Quill insert operation.
 */
@ParametersAreNonnullByDefault
public class InsertAttributes {
  /**
   * Attribute values by name, e.g. the mentioned id under "mention".
   */
  private final Map<String, String> _attributes;

  /**
   * The map is kept as given, not copied.
   */
  InsertAttributes( Map<String, String> attributes ) {
    _attributes = attributes;
  }

  @CheckForNull
  public String getMentionedId() {
    // Returns null both for a missing map and for a missing "mention" key.
    if( _attributes != null ) {
      return _attributes.get( "mention" );
    }
    return null;
  }
}
