/*
 * Represents an RGB colour as three two-character hex strings, built from ints, from a hex string
 * with or without a leading '#', or by copying another Color. The getters parse the stored hex
 * back into ints. getStyleString joins the parts as "#rrggbb", and toString, equals and hashCode
 * all work on the three strings.
 */
package com.ellebex.toro.common.shared.model;

import com.google.common.base.Objects;

import java.io.Serializable;

import javax.annotation.Nonnull;

public final class Color implements Serializable
{
  private static final long serialVersionUID = 2L;

  private String _red, _green, _blue;

  /**
   * Leaves all three components null. getRed and the other getters would then throw
   * NumberFormatException, because parseInt rejects null.
   */
  @Deprecated
  public Color()
  {
    super();
  }

  public Color(final int red, final int green, final int blue)
  {
    _red = toHexString(red);
    _green = toHexString(green);
    _blue = toHexString(blue);
  }

  public Color(final String color)
  {
    try
    {
      // Skips one leading '#', so "#a0b1c2" and "a0b1c2" give the same components.
      final int offset = color.charAt(0) == '#' ? 1 : 0;
      final int colorLength = color.substring(offset).length();
      // For "#abc", colorLength is 3, and the exception thrown here becomes
      // ColorFormatException("hex string too short"). An empty string fails earlier at charAt(0),
      // with the same result.
      if (colorLength < 6)
      {
        throw new StringIndexOutOfBoundsException(colorLength);
      }
      // The parsed value is discarded; the parse only rejects non-hex characters, and a leading
      // sign, which the parse would accept, is rejected before it. Six hex digits always fit in an int.
      if (color.charAt(offset) == '+' || color.charAt(offset) == '-')
      {
        throw new NumberFormatException(color);
      }
      Integer.parseInt(color.substring(offset, offset + 6), 16); // just for validation
      // Only six digits are read, so "#11223344" keeps 11, 22 and 33 and ignores the rest. The
      // letter case of the input is stored as given.
      _red = color.substring(offset, offset + 2);
      _green = color.substring(offset + 2, offset + 4);
      _blue = color.substring(offset + 4, offset + 6);
    }
    catch (final IndexOutOfBoundsException e)
    {
      throw new ColorFormatException("hex string too short", e);
    }
    catch (final NumberFormatException e)
    {
      throw new ColorFormatException("not a hex string", e);
    }
  }

  /**
   * Sharing the strings is enough here, because String is immutable.
   */
  public Color(final Color color)
  {
    _red = color._red;
    _green = color._green;
    _blue = color._blue;
  }

  /**
   * @return the red
   */
  public int getRed()
  {
    // Parses the stored pair as base 16, so "ff" gives 255 and "0a" gives 10.
    return Integer.parseInt(_red, 16);
  }

  /**
   * @return the green
   */
  public int getGreen()
  {
    return Integer.parseInt(_green, 16);
  }

  /**
   * @return the blue
   */
  public int getBlue()
  {
    return Integer.parseInt(_blue, 16);
  }

  private static String toHexString(final int value)
  {
    // Pads values below 16 to two digits, so 10 gives "0a" and 255 gives "ff".
    return value < 16 ? "0" + Integer.toHexString(value) : Integer.toHexString(value);
  }

  @Nonnull
  public String getStyleString()
  {
    return "#" + _red + _green + _blue;
  }

  @Override
  public String toString()
  {
    return getStyleString();
  }

  @Override
  public int hashCode()
  {
    return Objects.hashCode(_red, _green, _blue);
  }

  @Override
  public boolean equals(final Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // Since Color is final, comparing the classes rejects only null and objects that are not
    // Colors.
    if (obj == null || !getClass().equals(obj.getClass()))
    {
      return false;
    }
    final Color other = (Color) obj;
    // The comparison of the stored strings is case-sensitive, so colours built from "#FFFFFF" and
    // "#ffffff" are not equal.
    return Objects.equal(_red, other._red) && Objects.equal(_green, other._green) &&
        Objects.equal(_blue, other._blue);
  }
}
