package de.braretix.onx.migration.business.mapper.commands;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@ParametersAreNonnullByDefault
public final class SetCommands {
  private static final Logger LOG = LoggerFactory.getLogger(SetCommands.class);

  /**
   * Null passes through as null, and any non-String throws IllegalArgumentException. Surrounding
   * whitespace is trimmed and a blank string becomes null, e.g. " x " gives "x" and "  " gives
   * null.
   */
  private static final Function<Object, String> OBJECT_TO_STRING = (@CheckForNull Object input) -> {
    if (input != null && !(input instanceof String)) {
      throw new IllegalArgumentException("Type mismatch: Expected string attribute, got " + input.getClass().getName());
    }
    return StringUtils.trimToNull((String) input);
  };

  private SetCommands() {
  }

  @CheckForNull
  /**
   * Get a single String value transformed by {@value #OBJECT_TO_STRING OBJECT_TO_STRING}
   *
   * @param values List of Objects read from the LDAP backend
   * @return Value formatted by OBJECT_TO_STRING
   */
  public static String getSingleString(List<Object> values) {
    // Only the first element counts. An empty list yields null.
    return OBJECT_TO_STRING.apply(Iterables.getFirst(values, null));
  }

  @Nonnull
  /**
   * Get a list of Strings transformed by {@value #OBJECT_TO_STRING OBJECT_TO_STRING}
   *
   * @param values List of Objects read from the LDAP backend
   * @return List of Values formatted by OBJECT_TO_STRING
   */
  public static ImmutableList<String> getMultipleString(List<Object> values) {
    // Blank entries are dropped, but a single non-String entry fails the whole call.
    return values.stream()
            .map(OBJECT_TO_STRING)
            .filter(Objects::nonNull)
            .collect(ImmutableList.toImmutableList());
  }

  @Nonnull
  public static Predicate<Object> getSaveValuePredicate(boolean synchronize) {
    // Non-null values are always saved. Null is saved only when synchronize is true.
    return (@CheckForNull Object input) -> input != null || synchronize;
  }

  /**
   * Compare first value of the list with parameter, resolve parameter to integer and apply bitmask against read value.
   * <p>
   * Returns true if first value of the list is null, if a value cannot be decoded, or if decoded inactive.bit has all
   * bits set in decoded read values.
   * </p>
   *
   * @param values                 List of Objects read from the LDAP backend
   * @param inactiveBitParamValue  Expression containing the inactive bit
   * @return Flag indicating if the entity is inactive
   */
  public static boolean isDisabledByInactiveBitValue(List<Object> values, String inactiveBitParamValue) {
    // A missing or undecodable value counts as disabled. With mask "0x6", value "14" gives 14 & 6
    // = 6, so it is disabled; value "4" gives 4 & 6 = 4, so it is not.
    String value = getSingleString(values);
    // inactive.bit is specified - try a bit mask comparison
    if (value != null) {
      Integer inactiveBitValue = decode(inactiveBitParamValue);
      Integer intValue = decode(value);
      if (inactiveBitValue != null && intValue != null) {
        return ((intValue.intValue() & inactiveBitValue.intValue()) == inactiveBitValue.intValue());
      }
    }
    return true;
  }

  /**
   * Get the first value of the list of LDAP attribute values as a boolean.
   *
   * @param values List of LDAP attribute values
   * @return Boolean value
   */
  public static boolean getByBooleanValue(List<Object> values) {
    Object value = Iterables.getFirst(values, null);

    // Strings are compared case-insensitively and untrimmed, so only "true" in any case gives
    // true. Missing values and other types give false.
    if (value instanceof Boolean) {
      return (boolean) value;
    } else if (value instanceof String) {
      return Boolean.parseBoolean((String) value);
    }
    return false;
  }

  /**
   * Decode a string into a {@link Integer}
   * <p>
   * <b>NOTE:</b> this is using {@link Integer#decode} and thus supports the same formats - e.g. hex and octal!
   * </p>
   *
   * @param value String representation of a number
   * @return Parsed value or null, if a {@link NumberFormatException} occurred
   */
  @CheckForNull
  public static Integer decode(String value) {
    try {
      // A leading zero means octal and "0x" or "#" means hex, so "010" decodes to 8, not 10.
      return Integer.decode(value);
    } catch (NumberFormatException e) {
      LOG.warn("Could not decode value {}", value);
      return null;
    }
  }
}
