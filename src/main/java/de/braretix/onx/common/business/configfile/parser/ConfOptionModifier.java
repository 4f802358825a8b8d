package de.braretix.onx.common.business.configfile.parser;

import de.braretix.onx.common.shared.model.AuthorityModel.Modifier;

import javax.annotation.Nonnull;

/**
 * Four option modifiers, each mapping to the AuthorityModel Modifier constant of the same name
 * through toAuthorityModelModifier, which every constant overrides.
 */
public enum ConfOptionModifier {
  DEFAULT {
    @Nonnull @Override public Modifier toAuthorityModelModifier()
    {
      return Modifier.DEFAULT;
    }
  },
  FORCED {
    @Nonnull @Override public Modifier toAuthorityModelModifier()
    {
      return Modifier.FORCED;
    }
  },
  HIDDEN {
    @Nonnull @Override public Modifier toAuthorityModelModifier()
    {
      return Modifier.HIDDEN;
    }
  },
  NONE {
    @Override public Modifier toAuthorityModelModifier()
    {
      return Modifier.NONE;
    }
  };

  @Nonnull public abstract Modifier toAuthorityModelModifier();
}
