/*
 * Common serializable type for the components placed on a start page. Its visitor has one method
 * per kind: empty, workstream, entity teaser, birthdays and top news. A component's accept calls
 * the matching visitor method and returns that result, so callers can branch on the kind without
 * instanceof. DefaultVisitor routes every kind to visitDefault, so a subclass overrides only the
 * cases that need different handling.
 */
package de.braretix.onx.person.shared.model.startpage;

import de.braretix.onx.container.shared.model.EntityTeaserStartpageComponent;
import de.braretix.onx.person.shared.model.BirthdaysStartpageComponent;
import de.braretix.onx.person.shared.model.TopNewsStartpageComponent;
import de.braretix.onx.workstream.shared.model.WorkstreamStartpageComponent;

import java.io.Serializable;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface StartpageComponent extends Serializable {

  @ParametersAreNonnullByDefault
  interface Visitor<T> {

    @Nonnull
    T visitEmpty();

    @Nonnull
    T visit(WorkstreamStartpageComponent workstreamStartpageComponent);

    @Nonnull
    T visit(EntityTeaserStartpageComponent entityTeaserStartpageComponent);

    @Nonnull
    T visit(BirthdaysStartpageComponent birthdaysStartpageComponent);

    @Nonnull
    T visit(TopNewsStartpageComponent topNewsStartpageComponent);

  }

  /**
   * Subclasses must implement visitDefault, and any visit method they leave alone falls back to
   * it. For example, overriding only visitEmpty gives a visitor that treats the other four kinds
   * alike.
   */
  abstract class DefaultVisitor<T> implements Visitor<T> {

    @Nonnull
    public abstract T visitDefault();

    @Override
    public T visitEmpty() {
      return visitDefault();
    }

    @Override
    public T visit(final WorkstreamStartpageComponent workstreamStartpageComponent) {
      return visitDefault();
    }

    @Override
    public T visit(final EntityTeaserStartpageComponent entityTeaserStartpageComponent) {
      return visitDefault();
    }

    @Override
    public T visit(final BirthdaysStartpageComponent birthdaysStartpageComponent) {
      return visitDefault();
    }

    @Override
    public T visit(final TopNewsStartpageComponent topNewsStartpageComponent) {
      return visitDefault();
    }
  }

  /**
   * Returns whatever the chosen visitor method produced, declared non-null.
   */
  @Nonnull
  <T> T accept(Visitor<T> visitor);

}
