/*
 * Base for fields that offer a fixed list of choices, each pairing an id with its translated text,
 * plus a flag for showing the label. The type stays abstract, and SingleSelectRegisterPersonField
 * supplies it as SINGLE_SELECT.
 */
package de.braretix.api.connect.account.model.register;

import com.google.common.collect.ImmutableList;

public abstract class AbstractSelectRegisterPersonField extends RegisterPersonField {

  public static final class RegisterPersonChoice {

    private final String _id;
    private final String _translation;

    public RegisterPersonChoice(final String id, final String translation) {
      _id = id;
      _translation = translation;
    }

    public String getId() {
      return _id;
    }

    public String getTranslation() {
      return _translation;
    }
  }

  /**
   * Kept in the order the caller passed, since ImmutableList preserves insertion order.
   */
  private final ImmutableList<RegisterPersonChoice> _choices;
  private final boolean _showLabel;

  public AbstractSelectRegisterPersonField(
      final String name,
      final String label,
      final boolean required,
      final ImmutableList<RegisterPersonChoice> choices,
      final boolean showLabel) {
    super(name, label, required);
    _choices = choices;
    _showLabel = showLabel;
  }

  public ImmutableList<RegisterPersonChoice> getChoices() {
    return _choices;
  }

  public boolean isShowLabel() {
    return _showLabel;
  }
}
