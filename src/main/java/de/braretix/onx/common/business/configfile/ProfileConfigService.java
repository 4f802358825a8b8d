package de.braretix.onx.common.business.configfile;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.person.shared.model.startpage.StartpageComponentConf;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageImagePresentationType;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Functionality to access profile config.
 */
@ParametersAreNonnullByDefault
public interface ProfileConfigService {
  /**
   * Returns default value for email notification about site notices for the
   * given person roles.
   * 
   * @param personRoles
   *          the person roles to ask for
   */
  boolean emailNotificationConcernMeDefault(Set<PersonRole> personRoles);

  /**
   * Returns the visibility of the switch for email notification about site
   * notices for the given person roles.
   * 
   * @param personRoles
   *          the person roles to ask for
   */
  boolean emailNotificationConcernMeVisible(Set<PersonRole> personRoles);

  /**
   * @return the presentation type for user images.
   */
  @Nonnull
  WorkstreamMessageImagePresentationType getWorkstreamMessageImagePresentationType();

  /**
   * @return a multimap with ordered startpage components.
   */
  @Nonnull
  ImmutableListMultimap<ComponentPosition, StartpageComponentConf>
      getStartpageComponentConf();

  /**
   * @return the person roles that are enabled in the configuration by
   *         default.
   */
  @Nonnull
  ImmutableSet<PersonRole> getDefaultPersonRoles();
}
