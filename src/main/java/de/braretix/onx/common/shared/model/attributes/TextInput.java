/*
 * Text input kind that keeps its Range in AbstractTextInput and dispatches itself to the TextInput
 * visit overload.
 */
package de.braretix.onx.common.shared.model.attributes;

import javax.annotation.Nonnull;

public class TextInput extends AbstractTextInput
{
  /**
   * Shared instance built from the inherited DEFAULT_RANGE.
   */
  public static final TextInput DEFAULT_TEXT_INPUT = new TextInput(DEFAULT_RANGE);

  private static final long serialVersionUID = 1L;

  @Deprecated
  public TextInput()
  {
  }

  public TextInput(@Nonnull Range range)
  {
    super(range);
  }

  @Override
  public <T> T accept(Input.InputVisitor<T> visitor)
  {
    return visitor.visit(this);
  }
}
