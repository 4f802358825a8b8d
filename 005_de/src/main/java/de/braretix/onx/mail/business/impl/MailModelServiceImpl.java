package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.annotations.VisibleForTesting;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * implementation of {@link MailModelService}
 *
 */
@Service
public class MailModelServiceImpl implements MailModelService {

    private final Settings _settings;

    /**
     * Plain value holder. It is public and static so it can be created through footerMailModel.
     */
    public static final class FooterMailModelImplementation implements FooterMailModel {
        private final String _platformName;
        private final String _settingsPath;

        public FooterMailModelImplementation(final String platformName, final String settingsPath) {
            this._platformName = platformName;
            this._settingsPath = settingsPath;
        }

        @Override
        public String getPlatformName() {
            return this._platformName;
        }

        @Override
        public String getSettingsPath() {
            return this._settingsPath;
        }
    }

    public static final class HeaderMailModelImplementation implements HeaderMailModel {
        private final String _platformName;
        /**
         * May be null, and getLogoPath passes that on unchanged.
         */
        private final @Nullable String _logo;

        public HeaderMailModelImplementation(final String platformName, final @Nullable String logo) {
            this._platformName = platformName;
            this._logo = logo;
        }

        @Override
        public String getPlatformName() {
            return this._platformName;
        }

        @Override
        public @Nullable String getLogoPath() {
            return this._logo;
        }
    }

    @Autowired
    public MailModelServiceImpl(final Settings settings) {
        this._settings = settings;
    }

    @VisibleForTesting
    public static HeaderMailModel headerMailModel(final String platformName, final @Nullable String logo) {
        return new HeaderMailModelImplementation(platformName, logo);
    }

    @Override
    public FooterMailModel getFooterMailModel(final @Nullable PersonId personId) {
        // Without a person the settings path is empty. Otherwise it is built from PersonId's
        // string form, e.g. "/just/people/profile/42/settings" for an id that renders as 42.
        String settingsPath = personId == null ? "" : "/just/people/profile/" + personId + "/settings";
        // The platform name always comes from the default site title.
        return footerMailModel(_settings.getDefaultSiteTitle(), settingsPath);
    }

    @VisibleForTesting
    public static FooterMailModelImplementation footerMailModel(final String platformName, final String settingsPath) {
        return new FooterMailModelImplementation(platformName, settingsPath);
    }
}
