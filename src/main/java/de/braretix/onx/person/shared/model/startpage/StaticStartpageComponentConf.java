/*
 * Enum of configurations for the start page components that carry no data of their own:
 * workstream, birthdays and top news. Each constant routes accept to its named visitor method.
 */
package de.braretix.onx.person.shared.model.startpage;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public enum StaticStartpageComponentConf implements StartpageComponentConf {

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
  TOP_NEWS {

    @Override
    public <T> T accept(final Visitor<T> visitor) {
      return visitor.visitTopNews(this);
    }
  };

  /**
   * Redeclared abstract so that every constant must supply its own dispatch.
   */
  @Override
  public abstract <T> T accept(Visitor<T> visitor);

}
