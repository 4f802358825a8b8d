/*
 * Holds a title and a text, both final and set once in the constructor. The getters are marked
 * @Nonnull to match the class-wide non-null default for parameters, and the type is Serializable.
 */
package com.ellebex.toro.common.shared.model;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class LegalAgreement implements Serializable
{
  private final String _title;
  private final String _text;

  public LegalAgreement(final String title, final String text)
  {
    _title = title;
    _text = text;
  }

  @Override
  public String toString()
  {
    return "LegalAgreement{" +
        ", _title='" + _title + '\'' +
        ", _text='" + _text + '\'' +
        '}';
  }

  @Nonnull
  public String getTitle()
  {
    return _title;
  }

  @Nonnull
  public String getText()
  {
    return _text;
  }
}
