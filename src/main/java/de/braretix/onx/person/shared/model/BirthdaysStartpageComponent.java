/*
 * Marks the birthdays entry among start page components; accept hands this instance to the
 * visitor's visit and returns its result.
 */
package de.braretix.onx.person.shared.model;

import de.braretix.onx.person.shared.model.startpage.StartpageComponent;

public class BirthdaysStartpageComponent implements StartpageComponent {
  private static final long serialVersionUID = 1L;

  @Override
  public <T> T accept(final Visitor<T> visitor) {
    return visitor.visit(this);
  }
}
