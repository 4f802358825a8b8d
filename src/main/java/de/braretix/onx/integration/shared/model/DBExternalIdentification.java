/*
 * Holds a mutable link between an internal PersonId, that person's id in an external system, and
 * the external system's id. It has getters, setters and a MoreObjects-based toString. The
 * three-argument constructor fills every field at once. The deprecated no-argument constructor
 * leaves all three fields null until the setters are called.
 */
package de.braretix.onx.integration.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.common.shared.model.PersonId;

import javax.annotation.Nonnull;

public class DBExternalIdentification
{

  private PersonId _personId;
  private ExternalPersonId _externalPersonId;
  private ExternalSystemId _externalSystemId;

  public DBExternalIdentification(
      @Nonnull final PersonId personId,
      @Nonnull final ExternalPersonId personExternalId,
      @Nonnull final ExternalSystemId externalSystemId)
  {
    super();
    _personId = personId;
    _externalPersonId = personExternalId;
    _externalSystemId = externalSystemId;
  }

  @Deprecated
  public DBExternalIdentification()
  {
    super();
  }

  @Nonnull
  public ExternalSystemId getExternalSystemId()
  {
    return _externalSystemId;
  }

  public void setExternalSystemId(@Nonnull final ExternalSystemId externalSystemId)
  {
    _externalSystemId = externalSystemId;
  }

  @Nonnull
  public ExternalPersonId getExternalPersonId()
  {
    return _externalPersonId;
  }

  public void setExternalPersonId(@Nonnull final ExternalPersonId personExternalId)
  {
    _externalPersonId = personExternalId;
  }

  @Nonnull
  public PersonId getPersonId()
  {
    return _personId;
  }

  public void setPersonId(@Nonnull final PersonId personId)
  {
    _personId = personId;
  }

  @Override
  public String toString()
  {
    return MoreObjects
        .toStringHelper(this)
        .add("personId", _personId)
        .add("externalPersonId", _externalPersonId)
        .add("externalSystemId", _externalSystemId)
        .toString();
  }
}
