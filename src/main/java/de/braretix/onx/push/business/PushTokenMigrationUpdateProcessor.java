/*
 * Moves locally stored mobile push registrations to an external notification service over HTTP, as
 * an update step whose behaviour is built with onceOnPrimaryForVersion for "13.7.0".
 * preconditionsMet sends a GET to the import endpoint and allows the step only when the endpoint
 * answers 200 with the body "ready". process then loops through four steps: it reads up to 100
 * rows from the DAO, converts them to MobilePushToken, POSTs the batch to the same endpoint, and
 * deletes those rows by receiver. The loop ends when the DAO returns an empty batch. Because each
 * read is a fresh query with the same limit, the local delete is what moves the loop forward.
 */
package de.braretix.onx.push.business;

import de.braretix.onx.push.business.model.MobilePlatform;
import de.braretix.onx.push.business.model.MobilePushToken;
import de.braretix.onx.push.integration.persistence.PushNotificationDAO;
import de.braretix.onx.push.integration.persistence.ibatis.DBPushTargetAppWithLocale;
import de.braretix.onx.push.shared.model.PushNotificationProtocol;
import de.braretix.onx.push.shared.model.PushTargetApp;
import de.braretix.onx.server.business.JucoServerVersionUpdateProcessor;
import de.braretix.onx.server.business.UpdateBehaviour;
import de.braretix.onx.server.model.JucoVersionUpdateProcess;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

@Service
@ParametersAreNonnullByDefault
public class PushTokenMigrationUpdateProcessor implements JucoServerVersionUpdateProcessor {

	private static final Logger LOG = LoggerFactory.getLogger(PushTokenMigrationUpdateProcessor.class);

	private final String _mobilePushTokenImportUrl;
	private final RestOperations _restOperations;
	private final PushNotificationDAO _pushNotificationDAO;

	@Autowired
	public PushTokenMigrationUpdateProcessor(@Value("${just-notification.internalApi.url}") String notificationInternalUrl,
			RestOperations defaultRestTemplate,
			PushNotificationDAO pushNotificationDAO) {
		// The readiness GET and the import POST share this single URL.
		_mobilePushTokenImportUrl = notificationInternalUrl + "/mobile-push-token-migration/import";
		_restOperations = defaultRestTemplate;
		_pushNotificationDAO = pushNotificationDAO;
	}


	@Override
	public UpdateBehaviour getUpdateBehaviour() {
		return UpdateBehaviour.onceOnPrimaryForVersion(this, "13.7.0");
	}

	@Override
	public JucoVersionUpdateProcess getProcessType() {
		return JucoVersionUpdateProcess.MIGRATE_MOBILE_PUSH_TOKENS;
	}

	@Override
	public boolean preconditionsMet() {
		try {
			ResponseEntity<String> response = _restOperations.getForEntity(_mobilePushTokenImportUrl, String.class);
			// Any other status or body yields false. RestClientException, including 4xx and 5xx
			// errors thrown by the template, is logged and also yields false, so an unreachable
			// service defers the step instead of failing it.
			return response.getStatusCode() == HttpStatus.OK && "ready".equals(response.getBody());
		} catch (RestClientException e) {
			LOG.error("Error connecting to notification mobile push token migration API " + _mobilePushTokenImportUrl, e);
			return false;
		}
	}

	@Override
	public void process() {
		LOG.info("Start migrating mobile push tokens to notification service");
		int migrated = 0;
		int failed = 0;
		List<MobilePushToken> mobilePushTokens = getNextPushTokenBatch();
		// Termination relies on deleteMobilePushTokens removing the rows just read; otherwise the
		// next query would return them again.
		while(!mobilePushTokens.isEmpty()) {
			try {
				sendMobilePushTokens(mobilePushTokens);
				migrated += mobilePushTokens.size();
			} catch (HttpClientErrorException e) {
				LOG.error("Client error sending mobile push tokens to notification service, delete anyway", e);
				failed += mobilePushTokens.size();
			}
			deleteMobilePushTokens(mobilePushTokens);
			mobilePushTokens = getNextPushTokenBatch();
		}
		LOG.info("Successfully migrated {} mobile push tokens to notification service, {} failed.", migrated, failed);
	}

	private List<MobilePushToken> getNextPushTokenBatch() {
		// Every batch holds at most 100 rows; a conversion error on any row aborts the whole
		// process call.
		return _pushNotificationDAO.getSocialPushTargetAppsWithLocale(100)
				.stream()
				.map(PushTokenMigrationUpdateProcessor::toMobilePushToken)
				.collect(Collectors.toList());
	}

	@Nonnull
	private static MobilePushToken toMobilePushToken(final DBPushTargetAppWithLocale dbPushTargetAppWithLocale) {
		// The user id is the person's profile id as a string. iosSilenceAlerts is always false,
		// and the Date timestamps become Instants.
		return new MobilePushToken(dbPushTargetAppWithLocale.getToken(),
				toMobilePlatform(dbPushTargetAppWithLocale.getProtocol()),
				dbPushTargetAppWithLocale.getPersonId().asProfileId().toString(),
				toLocale(dbPushTargetAppWithLocale.getLocale()),
				false,
				dbPushTargetAppWithLocale.getCreateAt().toInstant(),
				dbPushTargetAppWithLocale.getModifyAt().toInstant());
	}

	@Nonnull
	private static MobilePlatform toMobilePlatform(final PushNotificationProtocol protocol) {
		// Only APNS and FCM map to a platform; any other protocol throws and stops the migration.
		switch(protocol) {
			case APNS:
				return MobilePlatform.IOS;
			case FCM:
				return MobilePlatform.ANDROID;
			default:
				throw new IllegalArgumentException("Unexpected push notification protocol " + protocol.name());
		}
	}

	@Nonnull
	private static Locale toLocale(@CheckForNull final String languageId) {
		if(languageId == null) {
			return Locale.ENGLISH;
		}
		// For example, "de-DE" gives the locale de_DE, while a tag that parses to no language
		// gives the root locale, whose blank toString selects ENGLISH.
		final Locale locale = Locale.forLanguageTag(languageId);
		return StringUtils.isNotBlank(locale.toString()) ? locale : Locale.ENGLISH;
	}

	private void sendMobilePushTokens(List<MobilePushToken> mobilePushTokens) throws RestClientException {
		_restOperations.postForEntity(_mobilePushTokenImportUrl, mobilePushTokens, Void.class);
	}

	/**
	 * Receivers are rebuilt from token and platform, so toPushNotificationProtocol must stay the
	 * inverse of toMobilePlatform for the delete to hit the rows that were read.
	 */
	private void deleteMobilePushTokens(List<MobilePushToken> mobilePushTokens) {
		List<PushTargetApp.Receiver> pushTargetAppReceivers = mobilePushTokens.stream()
				.map(PushTokenMigrationUpdateProcessor::toPushTargetAppReceiver)
				.collect(Collectors.toList());
		_pushNotificationDAO.removePushTargetAppsByReceivers(pushTargetAppReceivers);
	}

	private static PushTargetApp.Receiver toPushTargetAppReceiver(MobilePushToken mobilePushToken) {
		return new PushTargetApp.Receiver(mobilePushToken.getToken(), toPushNotificationProtocol(mobilePushToken.getPlatform()));
	}

	@Nonnull
	private static PushNotificationProtocol toPushNotificationProtocol(MobilePlatform platform) {
		switch (platform) {
			case IOS:
				return PushNotificationProtocol.APNS;
			case ANDROID:
				return PushNotificationProtocol.FCM;
			default:
				throw new IllegalArgumentException("Unexpected mobile platform " + platform.name());
		}
	}
}
