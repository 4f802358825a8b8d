/*
 * Holds one option inside an options block: a name, a modifier and a boolean expression, where
 * only the expression can be replaced after construction. The static Guava functions and
 * predicates let callers map and filter collections of options. The hand-written predicates return
 * false for null input, and the functions shown return null. The modifier decides the flags.
 * HIDDEN counts as forced but not visible. Every modifier except NONE counts as preselected, and
 * only DEFAULT counts as default.
 */
package de.braretix.onx.common.business.configfile.parser;

import com.google.common.base.Function;
import com.google.common.base.Predicate;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.shared.model.AuthorityModel;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An option expression for a user class, group, project or project group.
 *
 */
public class ConfOption extends ConfFileNode {
  /**
   * Copies the option name and maps the modifier through toAuthorityModelModifier.
   */
  public static final Function<ConfOption, AuthorityModel> GET_AUTHORITY_MODEL = new Function<ConfOption, AuthorityModel>() {
    @Nullable @Override public AuthorityModel apply(@Nullable ConfOption o) {
      return o != null ? new AuthorityModel(o.getName(), o.getModifier().toAuthorityModelModifier()) : null;
    }
  };
  public static final Function<ConfOption, String> GET_OPTION_NAME = new Function<ConfOption, String>()
  {
    @Nullable @Override public String apply(@Nullable ConfOption o)
    {
      return o != null ? o.getName() : null;
    }
  };
  public static final Function<ConfOption, BoolExpr> GET_EXPR = new NullPermeableFunction<ConfOption, BoolExpr>()
  {
    @Override protected BoolExpr applySafe(ConfOption confOption)
    {
      return confOption.getExpr();
    }
  };
  public static final Predicate<ConfOption> IS_FORCED = new Predicate<ConfOption>()
  {
    @Override public boolean apply(@Nullable ConfOption input)
    {
      return input != null && input.isForced();
    }
  };
  public static final Predicate<ConfOption> IS_DEFAULT = new Predicate<ConfOption>()
  {
    @Override public boolean apply(@Nullable ConfOption input)
    {
      return input != null && input.isDefault();
    }
  };
  public static final Predicate<ConfOption> IS_PRE_SELECTED = new Predicate<ConfOption>()
  {
    @Override public boolean apply(@Nullable ConfOption input)
    {
      return input != null && input.isPreSelected();
    }
  };
  public static final Predicate<ConfOption> IS_VISIBLE = new Predicate<ConfOption>()
  {
    @Override public boolean apply(@Nullable ConfOption input)
    {
      return input != null && input.isVisible();
    }
  };
  private final ConfOptionModifier _modifier;

  private final String _name;

  /**
   * Not final, because setExpr can replace the expression.
   */
  private BoolExpr _expr;

  public ConfOption(@Nonnull ConfFilePosition pos, @Nonnull ConfOptionModifier modifier, @Nonnull String name,
                    @Nonnull BoolExpr expr) {
    super(pos);
    _modifier = modifier;
    _name = name;
    _expr = expr;
  }

  @Nonnull
  public ConfOptionModifier getModifier() {
    return _modifier;
  }

  @Nonnull
  public String getName() {
    return _name;
  }

  @Nonnull
  public BoolExpr getExpr() {
    return _expr;
  }

  public void setExpr(@Nonnull BoolExpr expr) {
    _expr = expr;
  }

  @Override
  public String toString() {
    return _name + "=" + _expr; //$NON-NLS-1$
  }

  /**
   * True when the expression prints as something other than the bare name. An option named "a"
   * whose expression prints "a" is not composed.
   */
  public boolean isComposed() {
    return !_name.equals(_expr.toString());
  }

  /**
   * HIDDEN counts as forced too, so hidden options are both forced and invisible.
   */
  public boolean isForced() {
    return _modifier == ConfOptionModifier.FORCED || _modifier == ConfOptionModifier.HIDDEN;
  }

  public boolean isDefault() {
    return _modifier == ConfOptionModifier.DEFAULT;
  }

  /**
   * DEFAULT, FORCED and HIDDEN all return true; only NONE returns false.
   */
  public boolean isPreSelected() {
    return _modifier != ConfOptionModifier.NONE;
  }

  public boolean isVisible() {
    return _modifier != ConfOptionModifier.HIDDEN;
  }

} // end of class ConfOption
