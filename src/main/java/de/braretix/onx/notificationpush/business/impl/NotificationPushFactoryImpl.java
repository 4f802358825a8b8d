/*
 * Turns one mobile push notification into per-device APNs and FCM messages. Receiver ids are read
 * as person ids, each person's registered target apps are looked up and narrowed to the supported
 * app names, and each person's locale comes from their language or the configured default. Each
 * receiver's unread count is taken from the receiver itself. The two delegates then build one
 * message per matching (person, app) pair. A runtime failure anywhere in building is logged and
 * yields an empty result instead of propagating.
 */
package de.braretix.onx.notificationpush.business.impl;

import static com.google.common.collect.ImmutableMap.toImmutableMap;
import static com.google.common.collect.ImmutableSet.toImmutableSet;
import static com.google.common.collect.ImmutableSetMultimap.toImmutableSetMultimap;
import static java.util.stream.Collectors.toList;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import de.braretix.mobilepush.model.PushNotification;
import de.braretix.mobilepush.model.PushReceiver;
import de.braretix.onx.common.business.I18nService;
import de.braretix.onx.common.rest.JucoObjectMapper;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.notificationpush.business.NotificationPushFactory;
import de.braretix.onx.person.business.PersonService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.push.business.PushNotificationService;
import de.braretix.onx.push.model.PushNotifications;
import de.braretix.onx.push.shared.model.PushAppName;
import de.braretix.onx.push.shared.model.PushTargetApp;
import de.braretix.onx.push.util.PushTargetApps;
import de.braretix.pushnotification.client.model.ApnsPushNotification;
import de.braretix.pushnotification.client.model.FcmPushNotification;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class NotificationPushFactoryImpl implements NotificationPushFactory {

    private static final Logger LOG = LoggerFactory.getLogger(NotificationPushFactoryImpl.class);

    /**
     * Only target apps whose app name is in this set get a message; any other apps registered for
     * a person are dropped in pushTargetsByUser.
     */
    private static final ImmutableSet<PushAppName> SUPPORTED_APP_NAMES = ImmutableSet.of(
        PushAppName.MOBILE_NG_WRAPPER,
        PushAppName.MOBILE_NG_NATIVE_WRAPPER
    );

    private final PushNotificationService _pushNotificationService;
    private final PersonService _personService;
    private final Settings _settings;
    private final FcmFactoryDelegate _fcmFactoryDelegate;
    private final ApnsFactoryDelegate _apnsFactoryDelegate;


    @Autowired
    public NotificationPushFactoryImpl(
        PushNotificationService pushNotificationService,
        PersonService personService,
        Settings settings,
        final I18nService i18nService,
        final JucoObjectMapper objectMapper
    ) {
        _pushNotificationService = pushNotificationService;
        _personService = personService;
        _settings = settings;
        // The delegates are built here rather than injected; the FCM delegate receives the i18n
        // service as well as the mapper, the APNs delegate only the mapper.
        _fcmFactoryDelegate = new FcmFactoryDelegate(i18nService, objectMapper);
        _apnsFactoryDelegate = new ApnsFactoryDelegate(objectMapper);
    }


    @Override
    public PushNotifications createPushNotifications(PushNotification pushNotification) {
        // A RuntimeException thrown while building (lookups, parsing of receiver ids, delegate
        // calls) becomes PushNotifications.EMPTY, so callers see no runtime exception and no
        // receiver gets a message.
        try {
            return internalCreatePushNotifications(pushNotification);
        } catch (final RuntimeException e) {
            LOG.error("Push message for mobile push notification not created.", e);
            return PushNotifications.EMPTY;
        }
    }

    @Nonnull
    private PushNotifications internalCreatePushNotifications(final PushNotification mobilePush) {
        // Locales are fetched only for persons with at least one supported target app, while
        // unread counts cover every receiver; a receiver without a supported app has a count but
        // no locale, and no message is built for them.
        final SetMultimap<PersonId, PushTargetApp> pushTargets = pushTargetsByUser(mobilePush.getReceivers());
        final Map<PersonId, Locale> locales = localeByPersonId(pushTargets.keySet());
        final Map<PersonId, Integer> unreadCounts = unreadCountByPersonId(mobilePush.getReceivers());

        return new PushNotifications(
            apnsPushNotifications(mobilePush, pushTargets, locales, unreadCounts),
            fcmPushNotifications(mobilePush, pushTargets, locales, unreadCounts)
        );
    }

    @Nonnull
    private List<ApnsPushNotification> apnsPushNotifications(
        final PushNotification mobilePush,
        final SetMultimap<PersonId, PushTargetApp> pushTargets,
        final Map<PersonId, Locale> locales,
        final Map<PersonId, Integer> unreadCounts
    ) {
        // Each (person, app) entry yields one message, so a person with two APNs apps gets two;
        // Map.get passes null to the delegate when the count or locale map has no entry for that
        // person.
        return pushTargets.entries().stream()
            .filter(entry -> PushTargetApps.isApns(entry.getValue()))
            .map(entry -> {
                PersonId personId = entry.getKey();
                PushTargetApp app = entry.getValue();
                return _apnsFactoryDelegate.pushNotification(
                    mobilePush,
                    app.getPushNotificationApp(),
                    app.getToken(),
                    unreadCounts.get(personId),
                    locales.get(personId)
                );
            })
            .collect(toList());
    }

    @Nonnull
    private List<FcmPushNotification> fcmPushNotifications(
        final PushNotification mobilePush,
        final SetMultimap<PersonId, PushTargetApp> pushTargets,
        final Map<PersonId, Locale> locales,
        final Map<PersonId, Integer> unreadCounts
    ) {
        // Same pairing as for APNs, restricted to entries that PushTargetApps classifies as FCM.
        return pushTargets.entries().stream()
            .filter(entry -> PushTargetApps.isFcm(entry.getValue()))
            .map(entry -> {
                PersonId personId = entry.getKey();
                PushTargetApp app = entry.getValue();
                return _fcmFactoryDelegate.pushNotification(
                    mobilePush,
                    app.getPushNotificationApp(),
                    app.getToken(),
                    unreadCounts.get(personId),
                    locales.get(personId)
                );
            })
            .collect(toList());
    }

    @Nonnull
    private SetMultimap<PersonId, PushTargetApp> pushTargetsByUser(final Set<PushReceiver> receivers) {
        // Returns early on no receivers so the push service is never asked about an empty id set.
        if (receivers.isEmpty()) {
            return ImmutableSetMultimap.of();
        }
        // Filtering happens after the fetch; collecting into an ImmutableSetMultimap collapses any
        // repeated (person, app) pair into one entry.
        return _pushNotificationService.getPushTargetAppsByPersonIds(receiverPersonIds(receivers)).entries().stream()
            .filter(entry -> isSupportedApp(entry.getValue()))
            .collect(toImmutableSetMultimap(Map.Entry::getKey, Map.Entry::getValue));
    }

    @Nonnull
    private Map<PersonId, Locale> localeByPersonId(final Set<PersonId> receivers) {
        if (receivers.isEmpty()) {
            return ImmutableMap.of();
        }
        // The result holds only persons that getPersonsByIds returns, so a person absent from that
        // map gets no locale entry.
        return _personService.getPersonsByIds(receivers).entrySet().stream()
            .collect(toImmutableMap(
                Map.Entry::getKey,
                entry -> localeFor(entry.getValue())
            ));
    }

    @Nonnull
    private Map<PersonId, Integer> unreadCountByPersonId(final Set<PushReceiver> receivers) {
        // If two receivers map to the same person id, toImmutableMap throws
        // IllegalArgumentException, which createPushNotifications catches, so the whole
        // notification produces no messages.
        return receivers.stream()
            .collect(toImmutableMap(
                NotificationPushFactoryImpl::personId,
                PushReceiver::getUnreadNotifications
            ));
    }

    @Nonnull
    private Locale localeFor(final DBPerson person) {
        final String language = person.getLanguageId();
        // Only a null language falls back: language "de" gives new Locale("de"), while null gives
        // a Locale built from the configured default language.
        return language != null
            ? new Locale(language)
            : new Locale(_settings.defaultLanguage());
    }


    @Nonnull
    private static Set<PersonId> receiverPersonIds(final Set<PushReceiver> receivers) {
        // Collects into an immutable set, so receivers sharing a person id are looked up once.
        return receivers.stream().map(NotificationPushFactoryImpl::personId).collect(toImmutableSet());
    }


    @Nonnull
    private static PersonId personId(final PushReceiver receiver) {
        // Both the target lookup and the unread counts key by this derived person id, which is
        // what lets counts, locales and targets line up per person.
        return ProfileId.parseNonnull(receiver.getId()).asPersonId();
    }

    private static boolean isSupportedApp(final PushTargetApp app) {
        // Membership is decided by app name alone.
        return SUPPORTED_APP_NAMES.contains(app.getAppName());
    }
}
