/*
 * Wraps an external person identifier as a StringId and passes the text to the parent unchanged,
 * unlike ExternalSystemId, which upper-cases it.
 */
package de.braretix.onx.integration.shared.model;

import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.Nonnull;

public class ExternalPersonId extends StringId
{
  private static final long serialVersionUID = 1L;

  /**
   * @Deprecated Use ExternalPersonId(@Nonnull String externalId) instead.
   */
  @Deprecated
  public ExternalPersonId()
  {
    super();
  }

  public ExternalPersonId(@Nonnull String externalId)
  {
    super(externalId);
  }
}
