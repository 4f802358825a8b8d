package com.ellebex.toro.common.shared.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * A language the user interface can be shown in: its code (e.g. "de") and its name, which is translated into the
 * language of the user who sees it.
 */
public class Language implements BeanWithNameAndStringId, BeanWithEditableName, Serializable
{
  private static final long serialVersionUID = 1L;

  private String _id;

  private String _name;

  /**
   * For iBatis and serialization.
   */
  public Language()
  {
  }

  public Language(final String id, final String name)
  {
    _id = id;
    _name = name;
  }

  /**
   * @return the language code, e.g. "de"
   */
  @Override
  public String getId()
  {
    return _id;
  }

  public void setId(final String id)
  {
    _id = id;
  }

  @Override
  public String getName()
  {
    return _name;
  }

  @Override
  public void setName(final String name)
  {
    _name = name;
  }

  @Override
  public Language cloneX()
  {
    return new Language(_id, _name);
  }

  @Override
  public boolean equals(final Object obj)
  {
    return this == obj || obj instanceof Language && Objects.equals(_id, ((Language) obj)._id)
        && Objects.equals(_name, ((Language) obj)._name);
  }

  @Override
  public int hashCode()
  {
    return Objects.hash(_id, _name);
  }

  @Override
  public String toString()
  {
    return _id + ":" + _name;
  }
}
