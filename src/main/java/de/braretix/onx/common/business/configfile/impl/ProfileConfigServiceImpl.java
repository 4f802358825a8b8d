/*
 * Answers profile-related configuration questions by reading typed options from the configuration
 * file held by the injected config-file service. Each method fetches the current config file on
 * every call and asks it for one option at one path. The two boolean options use a path built from
 * the caller's role set. The image presentation type, the start-page components and the default
 * roles use fixed paths. Nothing is cached here, so each answer comes from whatever config file
 * the service returns at call time.
 */
package de.braretix.onx.common.business.configfile.impl;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.configfile.ProfileConfigService;
import de.braretix.onx.common.business.configfile.pathmatcher.Path;
import de.braretix.onx.container.business.OptionName;
import de.braretix.onx.container.shared.model.ComponentPosition;
import de.braretix.onx.person.shared.model.startpage.StartpageComponentConf;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageImagePresentationType;

import java.util.Set;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("profileConfigService")
public class ProfileConfigServiceImpl implements ProfileConfigService {

    /**
     * Field injection: Spring must wire this before any method is called, because every lookup
     * goes through it.
     */
    @Autowired
    private ConfigFileService _configFileService;

    /**
     * Shared lookup for the role-dependent boolean options. It builds a path whose profile part is
     * the given role set, so the config file can resolve the value for that combination of roles,
     * and the typed option name ties the lookup to a Boolean option.
     */
    private boolean boolConfByPerson(@Nonnull OptionName<Boolean> optionName,
            @Nonnull Set<PersonRole> roles) {
        return _configFileService.getConfigFile().getConfigurationFor(
                Path.builder().addProfile(roles).build(), optionName);
    }

    @Override
    public boolean emailNotificationConcernMeDefault(final Set<PersonRole> roles) {
        return boolConfByPerson(OptionName.EMAIL_NOTIFICATION_CONCERN_ME_DEFAULT, roles);
    }

    @Override
    public boolean emailNotificationConcernMeVisible(final Set<PersonRole> roles) {
        return boolConfByPerson(OptionName.EMAIL_NOTIFICATION_CONCERN_ME_VISIBLE, roles);
    }

    @Override
    public WorkstreamMessageImagePresentationType getWorkstreamMessageImagePresentationType() {
        // Not role-dependent: the any-profile path gives every caller the same value.
        return _configFileService.getConfigFile().getConfigurationFor(
                Path.ANY_PROFILE,
                OptionName.WORKSTREAM_MESSAGE_IMAGE_PRESENTATION_TYPE);
    }

    @Override
    public ImmutableListMultimap<ComponentPosition, StartpageComponentConf> getStartpageComponentConf() {
        // The result is a list multimap, so one position can hold several component
        // configurations, kept in list order.
        return _configFileService.getConfigFile().getConfigurationFor(
                Path.ANY_STARTPAGE,
                OptionName.STARTPAGE_COMPONENTS);
    }

    @Override
    public ImmutableSet<PersonRole> getDefaultPersonRoles() {
        // Read from the global settings path rather than a profile path, so the value cannot
        // depend on a person's roles.
        return _configFileService.getConfigFile()
                .getConfigurationFor(
                        Path.GLOBAL_SETTINGS,
                        OptionName.DEFAULT_PERSON_ROLES);
    }
}
