package de.braretix.onx.person.shared.model.startpage;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface StartpageComponentConf {

  /**
   * The static configurations share one enum type, so they get named methods instead of visit
   * overloads. Only the entity teaser has its own overload.
   */
  @ParametersAreNonnullByDefault
  interface Visitor<T> {

    @Nonnull
    T visitWorkstream(StaticStartpageComponentConf workstream);

    @Nonnull
    T visit(EntityTeaserStartpageComponentConf entityTeaser);

    @Nonnull
    T visitBirthdays(StaticStartpageComponentConf birthdays);

    @Nonnull
    T visitTopNews(StaticStartpageComponentConf topNews);
  }

  /**
   * Dispatches to the visitor method matching the dynamic type of the instance.
   *
   * @param visitor
   *          the visitor
   */
  @Nonnull
  <T> T accept(Visitor<T> visitor);

}
