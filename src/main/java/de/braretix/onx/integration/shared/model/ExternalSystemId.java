/*
 * Wraps an external system identifier as a StringId, normalised to upper case when it is
 * constructed.
 */
package de.braretix.onx.integration.shared.model;

import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.Nonnull;

public class ExternalSystemId extends StringId
{
  private static final long serialVersionUID = 1L;

  /**
   * @Deprecated Use ExternalSystemId(@Nonnull String systemId) instead.
   */
  @Deprecated
  public ExternalSystemId()
  {
    super();
  }

  public ExternalSystemId(@Nonnull String systemId)
  {
    // Upper-casing makes "abc" and "ABC" yield the same stored id; a null argument throws
    // NullPointerException here.
    super(systemId.toUpperCase());
  }
}
