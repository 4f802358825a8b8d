/*
 * One-constant enum for an empty start page slot; accept routes it to visitEmpty.
 */
package de.braretix.onx.person.shared.model.startpage;

public enum EmptyStartpageComponent implements StartpageComponent {

  EMPTY {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitEmpty();
    }
  };


}
