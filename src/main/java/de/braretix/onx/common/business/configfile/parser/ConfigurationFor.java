/*
 * Holds a settings block for a path of ConfPathElements. Each key is resolved to an OptionName,
 * and its JSON value is converted by that option's type. A key may be set only once per block.
 * Names listed as ignored are logged and dropped. Unknown names and repeated keys throw
 * LoadConfigFileException. addTo hands the block to a ConfFileNode through addFacilities.
 */
package de.braretix.onx.common.business.configfile.parser;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.ConfJsonNode;
import de.braretix.onx.common.business.configfile.LoadConfigFileException;
import de.braretix.onx.container.business.OptionName;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationFor extends ConfStatement
{
  private static final Logger LOG = LoggerFactory.getLogger(ConfigurationFor.class);

  private final List<ConfPathElement> _path;
  /**
   * HashMap, so iteration order is not the order in the file.
   */
  private final Map<OptionName<?>, Object> _options = new HashMap<>();

  public ConfigurationFor(@Nullable ConfFilePosition pos, @Nonnull List<ConfPathElement> path)
  {
    super(pos);
    _path = path;
  }

  @Nonnull
  public List<ConfPathElement> getPath()
  {
    return _path;
  }

  @Override public void addTo(ConfFileNode n)
  {
    n.addFacilities(this);
  }

  /**
   * Returns null only for names in the ignored list. Any other unknown name throws.
   */
  @CheckForNull private OptionName<?> getOptionName(@Nonnull String key)
  {
    OptionName<?> facilityName = OptionName.optionNameForString(key);
    if (facilityName == null)
    {
      if (OptionName.IGNORED_OPTION_NAMES.contains(key))
      {
        LOG.info("The option name \"" + key + "\" is deprecated and ignored. "
                + "Please remove this value from configuration.");
        return null;
      }
      // Reports the block's own position rather than the position of the offending setting.
      throw new LoadConfigFileException(getPos(), "Unknown FacilityName: [" + key + "]");
    }
    return facilityName;
  }

  public void addOption(@Nonnull String key, @Nonnull ConfJsonNode value, @Nonnull ConfFilePosition pos)
  {
    OptionName<?> optionName = getOptionName(key);
    if(optionName == null)
    {
      return;
    }
    // A repeat is detected from put returning a previous value, so the second occurrence of a key
    // throws with that setting's position.
    Object oldVal = _options.put(optionName, optionName.getOptionType().convert(value));
    if (oldVal != null)
    {
      throw new LoadConfigFileException(pos, String.format("The setting '%s' is already set in this block", key));
    }
  }

  @SuppressWarnings("unchecked")
  @CheckForNull public <T extends Object> T getOption(@Nonnull OptionName<T> optionName)
  {
    // The unchecked cast relies on addOption having stored the value converted by the type of this
    // same OptionName.
    @SuppressWarnings("SuspiciousMethodCalls")
    T result = (T) _options.get(optionName);
    return result;
  }

  @Nonnull public Map<OptionName<?>, Object> getOptions() {
    // A read-only view that still reflects options added later.
    return Collections.unmodifiableMap(_options);
  }

  @Override public String toString() {
    return new StringBuilder("ConfigurationFor(")
        .append(getPos()).append(",")
        .append(_path).append(") = \n")
        .append(_options).toString();
  }
}
