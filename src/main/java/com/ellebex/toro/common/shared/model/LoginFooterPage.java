/*
 * Lists the login-footer pages, each with a camel-case key that toString returns in place of the
 * constant's name.
 */
package com.ellebex.toro.common.shared.model;

public enum LoginFooterPage
{
  TERMS("terms"),
  PRIVACY("privacy"),
  IMPRINT("imprint"),
  HELP("help"),
  PRESS("press"),
  ABOUT("about"),
  ARTICLES_OF_ASSOCIATION("articlesOfAssociation");

  private final String _name;

  LoginFooterPage(final String name)
  {
    _name = name;
  }

  /**
   * Because this is overridden, code that needs the constant's name must call name().
   */
  @Override
  public String toString()
  {
    return _name;
  }
}
