/*
 * Typed identifier of a theme that wraps a long through LongId; GWT RPC serialization needs the
 * public no-argument constructor.
 */
package de.braretix.onx.design.shared.model;

import com.google.gwt.user.client.rpc.IsSerializable;

import de.braretix.onx.common.shared.model.LongId;

public class ThemeId extends LongId implements IsSerializable {

  /**
   * Bump this on incompatible changes.
   */
  private static final long serialVersionUID = 1L;

  /**
   * For GWT serialization.
   */
  @Deprecated
  public ThemeId() {

  }

  public ThemeId(long id) {
    super(id);

  }
}
