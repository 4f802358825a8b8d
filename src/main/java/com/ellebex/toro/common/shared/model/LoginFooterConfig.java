/*
 * Pairs a login-footer page with its title and text, all fixed at construction.
 */
package com.ellebex.toro.common.shared.model;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class LoginFooterConfig implements Serializable
{
  private final LoginFooterPage _key;
  private final String _title;
  private final String _text;

  public LoginFooterConfig(final LoginFooterPage key, final String title, final String text)
  {
    _key = key;
    _title = title;
    _text = text;
  }

  @Override
  public String toString()
  {
    return "LoginFooterConfig{" +
        "_key='" + _key + '\'' +
        ", _title='" + _title + '\'' +
        ", _text='" + _text + '\'' +
        '}';
  }

  @Nonnull
  public String getKey()
  {
    // Returns the page's camel-case key rather than the constant's name, so
    // ARTICLES_OF_ASSOCIATION gives "articlesOfAssociation".
    return _key.toString();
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
