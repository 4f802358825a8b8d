/*
 * Lists the kinds of start page components and provides a visitor with one method per kind. Each
 * constant's accept calls its own visitor method and passes itself in. Unlike
 * StaticStartpageComponentConf, it includes ENTITY_TEASER, so a visitor here must handle four
 * kinds.
 */
package de.braretix.onx.person.shared.model.startpage;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum StartpageComponentType {

  WORKSTREAM {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitWorkstream(this);
    }
  },
  BIRTHDAYS {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitBirthdays(this);
    }
  },
  ENTITY_TEASER {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitEntityTeaser(this);
    }
  },
  TOP_NEWS {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitTopNews(this);
    }
  };

  @ParametersAreNonnullByDefault
  public interface Visitor<T> {

    @Nonnull
    T visitBirthdays(
      @SuppressWarnings("hiding") StartpageComponentType componentType);

    @Nonnull
    T visitEntityTeaser(
      @SuppressWarnings("hiding") StartpageComponentType componentType);

    @Nonnull
    T visitWorkstream(
      @SuppressWarnings("hiding") StartpageComponentType componentType);

    @Nonnull
    T visitTopNews(
        @SuppressWarnings("hiding") StartpageComponentType componentType);
  }

  /**
   * Abstract, so the compiler requires every constant, including any new one, to choose its
   * visitor method.
   */
  @Nonnull
  public abstract <T> T accept(Visitor<T> visitor);

}
