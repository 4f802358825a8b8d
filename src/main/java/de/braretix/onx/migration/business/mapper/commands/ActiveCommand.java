package de.braretix.onx.migration.business.mapper.commands;

import com.google.common.base.Strings;

import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import java.util.List;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Resolves the active flag from the first read value. Parameters are tried in the order active,
 * inactive, inactive.bit. With none of them set, the value is parsed as a boolean.
 */
@ParametersAreNonnullByDefault
public class ActiveCommand implements SetCommand<PersonImportModel<?>> {

  @SuppressWarnings("null")
  @Override
  public void set(PersonImportModel<?> object, List<Object> values, ParameterAccessor parameterAccess) {
    boolean active;
    String activeParameterValue = parameterAccess.getParameter("active");
    if (Strings.isNullOrEmpty(activeParameterValue)) {
      // try the value of the inactive parameter
      String inactiveParameterValue = parameterAccess.getParameter("inactive");
      if (Strings.isNullOrEmpty(inactiveParameterValue)) {
        // try inactive.bit
        String inactiveBitParameterValue = parameterAccess.getParameter("inactive.bit");
        // With inactive.bit "0x2", a read value "6" gives 6 & 2 = 2, so the person is inactive. A
        // missing or undecodable value also counts as inactive.
        if (Strings.isNullOrEmpty(inactiveBitParameterValue)) {
          // inactive.bit is not specified - treat it like an active flag
          active = SetCommands.getByBooleanValue(values);
        } else {
          // inactive.bit specified - try a bit mask comparison
          active = !SetCommands.isDisabledByInactiveBitValue(values, inactiveBitParameterValue);
        }
      } else {
        // uses a inactive field - get by comparison with given value
        active = getByInactiveParameterValue(values, inactiveParameterValue);
      }
    } else {
      // uses an active field - get via comparison with given value
      active = getByActiveParameterValue(values, activeParameterValue);
    }

    object.setActive(active);
  }

  /**
   * A blank or missing read value trims to null and never matches, so it yields inactive.
   */
  private boolean getByActiveParameterValue(List<Object> values, String active) {
    return active.equals(SetCommands.getSingleString(values));
  }

  /**
   * A blank or missing read value never matches, so it yields active.
   */
  private boolean getByInactiveParameterValue(List<Object> values, String inactive) {
    return !inactive.equals(SetCommands.getSingleString(values));
  }
}
