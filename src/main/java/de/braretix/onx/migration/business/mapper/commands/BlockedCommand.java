package de.braretix.onx.migration.business.mapper.commands;

import com.google.common.base.Strings;

import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Mirrors ActiveCommand with blocked and unblocked. Parameters are tried in the order blocked,
 * unblocked, inactive.bit, and then the value is parsed as a boolean.
 */
@ParametersAreNonnullByDefault
public class BlockedCommand implements SetCommand<PersonImportModel<?>> {

  @SuppressWarnings("null")
  @Override
  public void set(PersonImportModel<?> object, List<Object> values, ParameterAccessor parameterAccess) {
    boolean blocked;
    String blockedParameterValue = parameterAccess.getParameter("blocked");
    if (Strings.isNullOrEmpty(blockedParameterValue)) {
      // try the value of the unblocked parameter
      String unblockedParameterValue = parameterAccess.getParameter("unblocked");
      if (Strings.isNullOrEmpty(unblockedParameterValue)) {
        // try inactive.bit
        String inactiveBitParameterValue = parameterAccess.getParameter("inactive.bit");
        // The bit-mask result is used directly, so a missing or undecodable value means blocked.
        // Without inactive.bit, a missing value means not blocked.
        if (Strings.isNullOrEmpty(inactiveBitParameterValue)) {
          // inactive.bit is not specified - treat it like an blocked flag
          blocked = SetCommands.getByBooleanValue(values);
        } else {
          // inactive.bit specified - try a bit mask comparison
          blocked = SetCommands.isDisabledByInactiveBitValue(values, inactiveBitParameterValue);
        }
      } else {
        // uses a unblocked field - get by comparison with given value
        blocked = !unblockedParameterValue.equals(SetCommands.getSingleString(values));
      }
    } else {
      // uses an blocked field - get via comparison with given value
      blocked = blockedParameterValue.equals(SetCommands.getSingleString(values));
    }

    object.setBlocked(blocked);
  }
}
