/*
 * Builds one digest email that lists a person's notifications and hands it to MailService.
 * sendNotificationEmail first filters the receiver and takes the first tenant id found for the
 * person. It then resolves the texts for the receiver's language, the tenant theme's app colors
 * and the configured app names. Each NotificationMailItem becomes a NotificationMailModelImpl,
 * using the receiver's locale and falling back to default texts where no localized value exists.
 * The resulting list is wrapped in a NotificationListMailModelImpl, which also takes the header,
 * footer and theme models from MailModelService when it is constructed. getLocalizedString and
 * getText hold the rule of localized value first, then default value.
 */
package de.braretix.onx.mail.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.server.util.StringUtil;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import de.braretix.notificationclient.model.NotificationMail;
import de.braretix.notificationclient.model.NotificationMailItem;
import de.braretix.onx.appswitcher.business.AppConfigService;
import de.braretix.onx.appswitcher.model.AppConfig;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.business.InternalLinkService;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.mail.business.MailModelService;
import de.braretix.onx.mail.business.MailService;
import de.braretix.onx.mail.business.NotificationMailService;
import de.braretix.onx.mail.business.model.FooterMailModel;
import de.braretix.onx.mail.business.model.HeaderMailModel;
import de.braretix.onx.mail.business.model.MailReceiver;
import de.braretix.onx.mail.business.model.MailReceivers;
import de.braretix.onx.mail.business.model.NotificationListMailModel;
import de.braretix.onx.mail.business.model.ThemeMailModel;
import de.braretix.onx.notifications.shared.i18n.NotificationCenterMessages;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.person.shared.model.EmailNotificationSettingsBean;
import de.braretix.onx.tenant.business.PersonTenantService;
import de.braretix.onx.tenantdesign.ThemeService;
import de.braretix.onx.tenantdesign.model.Theme;

import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class NotificationMailServiceImpl implements NotificationMailService {
    /**
     * Background color used when the tenant theme has no color for an item's app id.
     */
    private static final String DEFAULT_APP_COLOR = "#CACBCC";
    @Nonnull
    private final ThemeService _themeService;
    @Nonnull
    private final MailService _mailService;
    @Nonnull
    private final MailModelService _mailModelService;
    @Nonnull
    private final Settings _settings;
    @Nonnull
    private final I18nService _i18nService;
    @Nonnull
    private final InternalLinkService _internalLinkService;
    @Nonnull
    private final PersonService _personService;
    @Nonnull
    private final PersonTenantService _tenantService;
    @Nonnull
    private final AppConfigService _appConfigService;

    @Autowired
    public NotificationMailServiceImpl(final ThemeService themeService,
                                       final MailService mailService,
                                       final MailModelService mailModelService,
                                       final Settings settings,
                                       final I18nService i18nService,
                                       final InternalLinkService internalLinkService,
                                       final PersonService personService,
                                       final PersonTenantService tenantService,
                                       final AppConfigService appConfigService) {
        _themeService = themeService;
        _mailService = mailService;
        _mailModelService = mailModelService;
        _settings = settings;
        _i18nService = i18nService;
        _internalLinkService = internalLinkService;
        _personService = personService;
        _tenantService = tenantService;
        _appConfigService = appConfigService;
    }

    @Override
    public void sendNotificationEmail(NotificationMail notificationMail, DBPerson receiver) {
        // All four conditions must hold, otherwise the method returns without sending and without
        // any signal to the caller. Because && short-circuits, the settings lookup in
        // hasNotificationMailsEnabled runs only for a person who is unblocked and active and has
        // at least one notification.
        if (!receiver.isBlocked()
                && receiver.isActive()
                && !notificationMail.getNotifications().isEmpty()
                && hasNotificationMailsEnabled(receiver.getId())) {

            // Only the first tenant id in the returned collection's stream order is used. A person
            // without any tenant gets no mail.
            Optional<TenantId> tenantOptional = _tenantService.getTenantIdsForPerson(receiver.getId()).stream().findFirst();
            if (tenantOptional.isEmpty()) {
                return;
            }
            TenantId tenant = tenantOptional.get();

            // The receiver's locale drives the language of every text below, the localized map
            // lookups and the date format.
            final MailReceiver mailReceiver = MailReceivers.forPerson(receiver, _settings);
            final Locale locale = mailReceiver.getLocale();
            // The message proxy is keyed by language only, so de_DE and de_AT share the same
            // texts. The full locale is still used for the localized maps, so those lookups need
            // an exact locale match.
            final NotificationCenterMessages notificationCenterMessages = _i18nService.createProxy(NotificationCenterMessages.class,
                                                                                                   locale.getLanguage());
            final String subject = notificationCenterMessages.notificationMailSubject(_settings.getDefaultSiteTitle());
            // The list cannot be empty here because of the guard above. A size of 1 picks the
            // single headline and 2 or more picks the plural one.
            final String headline =
                    notificationMail.getNotifications().size() > 1
                            ? notificationCenterMessages.notificationMailHeadlineMultipleNotifications()
                            : notificationCenterMessages.notificationMailHeadlineSingleNotifications();
            final String buttonText = notificationCenterMessages.notificationMailButtonText();
            // Every item in the mail shares this one button target. It is not built per
            // notification.
            final String buttonUrl = _internalLinkService.makeURL("#/homescreen?notification");
            // Times are formatted in the SHORT style of the receiver's locale, but in the JVM's
            // default time zone rather than a zone chosen per receiver.
            DateTimeFormatter dateTimeFormatter = DateTimeFormatter
                    .ofLocalizedDateTime(FormatStyle.SHORT)
                    .withLocale(locale)
                    .withZone(ZoneId.systemDefault());

            final Theme tenantTheme = _themeService.getTheme(tenant);
            // Theme color keys are re-keyed by getSimpleName so that they can be compared with the
            // string app id of each item. A color is found only when an item's appId equals that
            // simple name exactly. This three-argument collect accepts null values, which
            // Collectors.toMap rejects. If two keys share a simple name, the later one overwrites
            // the earlier.
            final Map<String, String> appColors =
                    tenantTheme.getAppColors().entrySet().stream()
                               .collect(HashMap::new,
                                        (m, e) -> m.put(e.getKey().getSimpleName(), e.getValue()),
                                        HashMap::putAll);
            // Maps app id to app name. Collectors.toMap throws IllegalStateException if two
            // configs share an id and NullPointerException if a name is null, and either exception
            // aborts the whole send.
            final Map<String, String> appNameMap = _appConfigService.getAllAppConfigs().stream()
                                                                 .collect(Collectors.toMap(appConfig -> appConfig.getAppId().getId(), AppConfig::getName));
            final ImmutableList<NotificationListMailModel.NotificationMailModel> notificationMailModels =
                    notificationMail.getNotifications().stream()
                            .map(mailItem -> {
                                String appId = mailItem.getAppId();
                                // Items from apps without a theme color fall back to
                                // DEFAULT_APP_COLOR. Items from apps without a config fall back to
                                // the localized unknown-app name.
                                String appColor = appColors.getOrDefault(appId, DEFAULT_APP_COLOR);
                                String appName = appNameMap.getOrDefault(appId,
                                                                         notificationCenterMessages.notificationMailUnknownAppName());
                                String timestamp = dateTimeFormatter.format(mailItem.getTimestamp());
                                // The title map is read directly by the exact locale, without the
                                // null-map check that getLocalizedString performs for the
                                // container name and secondary text. A null or empty localized
                                // title falls back to the default title.
                                String localizedTitle = mailItem.getLocalizedTitle().get(locale);
                                String title = !Strings.isNullOrEmpty(localizedTitle) ? localizedTitle : mailItem.getDefaultTitle();
                                String text = getText(mailItem, locale);
                                String authorName = mailItem.getMailAuthorName();
                                String containerName = getLocalizedString(locale, mailItem.getDefaultMailContainerName(),
                                                                          mailItem.getLocalizedMailContainerName());
                                String secondaryText = getLocalizedString(locale, mailItem.getDefaultSecondaryText(),
                                                                          mailItem.getLocalizedSecondaryText());

                                // The arguments follow the constructor's order, with appName
                                // before appColor. The title is passed through foldText with 40
                                // and the body text with 300 before it is stored.
                                return new NotificationMailModelImpl(
                                        appId,
                                        appName,
                                        appColor,
                                        timestamp,
                                        StringUtil.foldText(title, 40),
                                        authorName,
                                        containerName,
                                        StringUtil.foldText(text, 300),
                                        secondaryText
                                );
                            }).collect(ImmutableList.toImmutableList());
            // The additional notification count is passed through unchanged from the incoming
            // NotificationMail.
            _mailService.sendEmail(new NotificationListMailModelImpl(
                    headline,
                    subject,
                    notificationMail.getAdditionalNotificationCount(),
                    buttonText,
                    buttonUrl,
                    notificationMailModels,
                    mailReceiver));
        }
    }

    /**
     * Returns the localized entry for the exact locale if it is non-empty, otherwise the default.
     * For example, with the map {de: "Hallo"}, locale de gives "Hallo", while locale en, a null
     * map or the map {de: ""} gives defaultString. The result is null only when the default is
     * null and no non-empty localized value matches.
     */
    @CheckForNull
    private String getLocalizedString(Locale locale,
                                      @Nullable final String defaultString,
                                      @Nullable final ImmutableMap<Locale, String> localizedMap) {
        if (localizedMap != null) {
            String localizedString = localizedMap.get(locale);
            return !Strings.isNullOrEmpty(localizedString) ? localizedString : defaultString;
        }

        return defaultString;
    }

    private String getText(NotificationMailItem mailItem, Locale locale) {
        String text;
        // A non-null default replacement text switches the whole lookup to the replacement pair. A
        // localized replacement text alone, with a null default, is ignored, and the regular text
        // is used.
        if (mailItem.getDefaultMailReplacementText() != null) {
            text = getLocalizedString(locale, mailItem.getDefaultMailReplacementText(), mailItem.getLocalizedMailReplacementText());
        } else {
            text = getLocalizedString(locale, mailItem.getDefaultText(), mailItem.getLocalizedText());
        }
        // The assert is checked only when assertions are enabled with -ea. Without it, a null text
        // is returned as is.
        assert text != null;
        return text;
    }

    /**
     * Looks up the settings with a one-element batch call and reads this person's entry. A person
     * without any stored settings counts as enabled. Otherwise the isEmailNotificationConcernMe
     * flag decides.
     */
    private boolean hasNotificationMailsEnabled(final PersonId personId) {
        final EmailNotificationSettingsBean settings = _personService.getEmailNotificationSettingsByPersonIds(ImmutableSet.of(personId))
                                                                     .getOrDefault(personId, null);
        if (settings == null) {
            // we should send mails if there are no settings
            return true;
        }
        return settings.isEmailNotificationConcernMe();
    }

    @ParametersAreNonnullByDefault
    private final class NotificationListMailModelImpl implements NotificationListMailModel {
        private final String _headline;
        private final String _subject;
        private final int _additionalNotificationCount;
        private final String _buttonText;
        private final String _buttonUrl;
        private final ImmutableList<NotificationMailModel> _notificationMailModels;
        private final MailReceiver _receiver;
        @Nonnull
        private final HeaderMailModel _headerModel;
        @Nonnull
        private final FooterMailModel _footerModel;
        @Nonnull
        private final ThemeMailModel _themeModel;

        /**
         * All values are stored as given. No argument is validated or copied beyond what the
         * callers already built.
         */
        private NotificationListMailModelImpl(
                final String headline,
                final String subject,
                final int additionalNotificationCount,
                final String buttonText,
                final String buttonUrl,
                final ImmutableList<NotificationMailModel> notificationMailModels,
                final MailReceiver receiver) {
            _headerModel = _mailModelService.getHeaderMailModel();
            _footerModel = _mailModelService.getFooterMailModel();
            _themeModel = _mailModelService.getThemeMailModel();
            _headline = headline;
            _subject = subject;
            _additionalNotificationCount = additionalNotificationCount;
            _buttonText = buttonText;
            _buttonUrl = buttonUrl;
            _notificationMailModels = notificationMailModels;
            _receiver = receiver;
        }

        @Override
        public String getHeadline() {
            return _headline;
        }

        @Override
        public String getSubject() {
            return _subject;
        }

        @Override
        public MailReceiver getReceiver() {
            return _receiver;
        }

        @Override
        public HeaderMailModel getHeader() {
            return _headerModel;
        }

        @Override
        public FooterMailModel getFooter() {
            return _footerModel;
        }

        @Override
        public ThemeMailModel getTheme() {
            return _themeModel;
        }

        @Override
        public int getAdditionalNotificationCount() {
            return _additionalNotificationCount;
        }

        @Override
        public String getButtonText() {
            return _buttonText;
        }

        @Override
        public String getButtonUrl() {
            return _buttonUrl;
        }

        @Override
        public ImmutableList<NotificationListMailModel.NotificationMailModel> getNotificationMailModels() {
            return _notificationMailModels;
        }
    }

    @ParametersAreNonnullByDefault
    private final static class NotificationMailModelImpl implements NotificationListMailModel.NotificationMailModel {
        private final String _appId;
        private final String _appBackgroundColor;
        private final String _appName;
        private final String _timestamp;
        private final String _title;
        private final String _containerName;
        private final String _authorName;
        private final String _text;
        private final String _secondaryText;

        public NotificationMailModelImpl(String appId,
                                         String appName,
                                         String appBackgroundColor,
                                         final String timestamp,
                                         final String title,
                                         @Nullable final String authorName,
                                         @Nullable final String containerName,
                                         final String text,
                                         @Nullable String secondaryText) {
            _appId = appId;
            _appBackgroundColor = appBackgroundColor;
            _appName = appName;
            _timestamp = timestamp;
            _title = title;
            _authorName = authorName;
            _containerName = containerName;
            _text = text;
            _secondaryText = secondaryText;
        }

        @Nonnull
        @Override
        public String getAppId() {
            return _appId;
        }

        @Nonnull
        @Override
        public String getAppIconPath() {
            // The icon path is derived from the app id, for example appId "tasks" gives
            // "images/emailAppLogos/tasks.png". The existence of the file is not checked.
            return "images/emailAppLogos/" + _appId + ".png";
        }

        @Nonnull
        @Override
        public String getAppBackgroundColor() {
            return _appBackgroundColor;
        }

        @Nonnull
        @Override
        public String getAppName() {
            return _appName;
        }

        @Nonnull
        @Override
        public String getTimestamp() {
            return _timestamp;
        }

        @Nonnull
        @Override
        public String getTitle() {
            return _title;
        }

        @CheckForNull
        @Override
        public String getContainerName() {
            return _containerName;
        }

        @CheckForNull
        @Override
        public String getAuthorName() {
            return _authorName;
        }

        @Nonnull
        @Override
        public String getText() {
            return _text;
        }

        @CheckForNull
        @Override
        public String getSecondaryText() {
            // An empty secondary text is normalized to null, so a caller only needs a null check.
            // The author and container names are returned without this normalization.
            if (!Strings.isNullOrEmpty(_secondaryText)) {
                return _secondaryText;
            }
            return null;
        }
    }
}
