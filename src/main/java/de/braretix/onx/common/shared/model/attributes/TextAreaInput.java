/*
 * Text input kind that keeps its Range in AbstractTextInput and differs from TextInput only in the
 * visit overload it dispatches to.
 */
package de.braretix.onx.common.shared.model.attributes;

import javax.annotation.Nonnull;

public class TextAreaInput extends AbstractTextInput
{

  private static final long serialVersionUID = 1L;

  @Deprecated
  public TextAreaInput()
  {
  }

  public TextAreaInput(@Nonnull Range range)
  {
    super(range);
  }

  @Override
  public <T> T accept(Input.InputVisitor<T> visitor)
  {
    return visitor.visit(this);
  }

}
