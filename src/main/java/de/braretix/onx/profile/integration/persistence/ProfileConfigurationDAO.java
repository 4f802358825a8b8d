package de.braretix.onx.profile.integration.persistence;

import de.braretix.onx.profile.integration.persistence.ibatis.ProfileAttributeConfigIbatisModel;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Holds a single profile attribute configuration. Setting it replaces whatever is stored, so
 * callers never see several configurations.
 */
@ParametersAreNonnullByDefault
public interface ProfileConfigurationDAO {

  /**
   * Gets the configuration.
   *
   * @return config or {@code null} if there is no configuration
   */
  @CheckForNull
  ProfileAttributeConfigIbatisModel getProfileAttributeConfig();

  /**
   * Replaces the existing configuration or inserts a new one.
   *
   * @param config to set in the database
   */
  void setProfileAttributeConfig(ProfileAttributeConfigIbatisModel config);

}
