/*
 * Lists every TimeZone constant as a pair of display string and enum name for the settings list
 * provider.
 */
package com.ellebex.toro.admin.shared.server.superoperty;

import com.ellebex.superoperty.converter.ListProvider;

import de.braretix.onx.common.shared.model.TimeZone;

public class TimeZoneListProvider implements ListProvider
{

  @Override
  public String[][] getListItems()
  {
    // One row per constant, in declaration order, with the label first and then the name.
    String[][] result = new String[TimeZone.values().length][2];
    int i = 0;
    for (TimeZone tz : TimeZone.values())
    {
      String[] entry = new String[2];
      entry[0] = tz.getDisplayString();
      entry[1] = tz.name();
      result[i] = entry;
      i++;
    }
    return result;
  }

}
