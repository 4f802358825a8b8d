/*
 * Kinds of theme variable, each dispatching to the matching method of a ThemeElementVisitor, so
 * callers handle every kind without a switch. Adding a constant forces an accept implementation,
 * and adding a visitor method forces changes in all visitors.
 */
package de.braretix.onx.design.shared.model;

import javax.annotation.Nonnull;

public enum ThemeVariableType {

  /**
   * Shares visitImage with IMAGE, so a visitor cannot tell the two apart.
   */
  BACKGROUND_IMAGE() {

    @Override
    public <T> T accept(ThemeElementVisitor<T> visitor) {
      return visitor.visitImage();
    }
  },
  COLOR() {
    @Override
    public <T> T accept(ThemeElementVisitor<T> visitor) {
      return visitor.visitColor();
    }
  },
  IMAGE() {
    @Override
    public <T> T accept(ThemeElementVisitor<T> visitor) {
      return visitor.visitImage();
    }
  },
  PIXEL() {
    @Override
    public <T> T accept(ThemeElementVisitor<T> visitor) {
      return visitor.visitPixel();
    }
  },
  BOOLEAN() {
    @Override
    public <T> T accept(ThemeElementVisitor<T> visitor) {
      return visitor.visitBoolean();
    }
  };

  @Nonnull
  public abstract <T> T accept(@Nonnull ThemeElementVisitor<T> visitor);

  public interface ThemeElementVisitor<R> {

    @Nonnull
    R visitImage();

    @Nonnull
    R visitColor();

    @Nonnull
    R visitPixel();

    @Nonnull
    R visitBoolean();

  }

}
