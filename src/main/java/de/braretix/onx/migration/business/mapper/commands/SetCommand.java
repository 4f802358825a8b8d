package de.braretix.onx.migration.business.mapper.commands;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * A command for setting a specific attribute or way of reading values.
 */
public interface SetCommand<T> {

  /**
   * Set the value keeping the command-specific logic in mind
   *
   * @param object          Object to be modified
   * @param values          Values read back from the LDAP backend
   * @param parameterAccess Utility class that facilitates accessing the parameters
   */
  public void set(@Nonnull T object, @Nonnull List<Object> values, @Nonnull ParameterAccessor parameterAccess);

  /**
   * Gives access to the parameters of the field mapping being applied. getParameter returns null
   * for an absent parameter, and the commands here also treat an empty value as absent.
   */
  interface ParameterAccessor {
    @CheckForNull
    /**
     * Return a parameter of the current field mapping, given it's name
     *
     * @param name Name of the parameter
     * @return Value of the parameter, if present
     */
    String getParameter(@Nonnull String name);

    /**
     * Read the value of the synchronize property.
     * <p>
     * If <em>true</em>, missing values are saved as well.
     * </p>
     *
     * @return Current value of the synchronize property
     */
    boolean synchronize();
  }
}
