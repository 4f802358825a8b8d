/*
 * Holds the string values offered by a selection input and dispatches itself to the matching visit
 * overload of an Input.InputVisitor, so callers can branch on the kind of input without instanceof
 * checks.
 */
package de.braretix.onx.common.shared.model.attributes;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

public class SelectionInput implements Input {

  private static final long serialVersionUID = 1L;

  private ImmutableList<String> _values;

  public SelectionInput(@Nonnull ImmutableList<String> values) {
    _values = values;
  }

  /**
   * Leaves _values null; only the other constructor sets it.
   */
  @Deprecated
  public SelectionInput() {
  }

  @Nonnull
  public ImmutableList<String> getValues() {
    return _values;
  }

  @Override
  public <T> T accept(Input.InputVisitor<T> visitor) {
    return visitor.visit(this);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this).add("values", _values).toString();
  }
}
