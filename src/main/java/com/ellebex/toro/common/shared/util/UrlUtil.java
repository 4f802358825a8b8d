/*
 * Collects string constants for request paths, each built by concatenating SEPARATOR with a
 * segment and, where a full server URL is needed, prefixing CONTEXT_PATH. Static helpers join
 * these constants with ids, tokens or base URLs into request URLs, and check or strip parts of URL
 * strings. Constants without CONTEXT_PATH are relative paths; those with it start at the context
 * root. The helpers hold no state and only concatenate strings or apply the regular expressions
 * declared here.
 */
package com.ellebex.toro.common.shared.util;

import com.ellebex.toro.common.shared.model.LoginFooterPage;
import com.google.gwt.user.client.rpc.ServiceDefTarget;

import de.braretix.onx.container.shared.model.GlobalId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.survey.shared.model.SurveyId;

import javax.annotation.Nonnull;

/**
 * Contains some often user URLs and tools around. Please keep this class
 * lightweight!
 */
public class UrlUtil {

	/**
	 * Every path constant below starts with this single slash, so paths join by plain
	 * concatenation without doubled or missing slashes.
	 */
	public static final String SEPARATOR = "/"; //$NON-NLS-1$

	public static final String GENERIC_PROFILE_PATH = SEPARATOR + "profile"; //$NON-NLS-1$

	/**
	 * Prefix for URLs that address the server context; combined with the paths below it gives, for
	 * example, "/toro/upload" and "/toro/rpc".
	 */
	public static final String CONTEXT_PATH = SEPARATOR + "toro"; //$NON-NLS-1$

	public static final String UPLOAD_CONTEXT_URL = CONTEXT_PATH + "/upload"; //$NON-NLS-1$

	public static final String VIDEO_PATH = SEPARATOR + "video"; //$NON-NLS-1$

	public static final String VIDEO_OEMBED_PATH = VIDEO_PATH
			+ "/oembed.json"; //$NON-NLS-1$

	public static final String VIDEO_PLAYER_PATH = VIDEO_PATH + "/player"; //$NON-NLS-1$

	public static final String VIDEO_THUMBNAIL_PATH = VIDEO_PATH + "/thumbnail"; //$NON-NLS-1$

	public static final String ENTITYUPLOADSERVICE_BASE_URL = "/entity"; //$NON-NLS-1$
	/**
	 * These two segment constants carry no leading slash, so RESOURCE_PATH and RESOURCE_HTML_PATH
	 * put SEPARATOR in front of RESOURCE_PATH_SEGMENT themselves.
	 */
	public static final String ASSETS_PATH_SEGMENT = "assets"; //$NON-NLS-1$
	public static final String RESOURCE_PATH_SEGMENT = "resource"; //$NON-NLS-1$
	public static final String RESOURCE_PATH = CONTEXT_PATH + SEPARATOR
			+ RESOURCE_PATH_SEGMENT;
	public static final String RPC_PATH = SEPARATOR + "rpc"; //$NON-NLS-1$
	/**
	 * Evaluates to "/toro/rpc"; setRemoteServiceUrl appends the service's base URL directly, so
	 * that base URL is expected to begin with a slash.
	 */
	public static final String RPC_CONTEXT_PATH = CONTEXT_PATH + RPC_PATH; //$NON-NLS-1$
	public static final String HTML_PATH = SEPARATOR + "html"; //$NON-NLS-1$
	/**
	 * Evaluates to "/toro/resource/html", while RESOURCE_HTML_PATH further down gives the same
	 * path without the context prefix.
	 */
	public static final String HTML_RESOURCE_URL = RESOURCE_PATH + HTML_PATH; //$NON-NLS-1$

	public static final String REST_PATH = SEPARATOR + "rest"; //$NON-NLS-1$
	public static final String HEARTBEAT_PATH = REST_PATH + "/heartbeat"; //$NON-NLS-1$
	public static final String CHAT_AUTH_PATH_SUFFIX = "/internal/chat/auth"; //$NON-NLS-1$
	/**
	 * Evaluates to "/rest/internal/chat/auth"; the suffix is kept as its own constant so the part
	 * after REST_PATH is available separately.
	 */
	public static final String CHAT_AUTH_PATH = REST_PATH + CHAT_AUTH_PATH_SUFFIX; //$NON-NLS-1$
	public static final String CHAT_IS_USER_PATH = REST_PATH + "/internal/chat/isuser"; //$NON-NLS-1$

	public static final String MONITORING_PATH = SEPARATOR + "monitoring"; //$NON-NLS-1$
	public static final String MONITORING_QUEUES_PATH = MONITORING_PATH
			+ "/queues"; //$NON-NLS-1$
	public static final String MONITORING_MEMBER_GROUP_EXPORT = MONITORING_PATH
			+ "/membergroupexport"; //$NON-NLS-1$

	public static final String REDIRECT_SERVLET_PATH = SEPARATOR + "redirect"; //$NON-NLS-1$
	public static final String IMPORT_PATH = SEPARATOR + "import"; //$NON-NLS-1$
	public static final String IMPORT_CSV_UPLOAD_PATH = IMPORT_PATH
			+ "/csv-upload"; //$NON-NLS-1$
	public static final String IMPORT_CSV_DOWNLOAD_PATH = IMPORT_PATH
			+ "/csv-download"; //$NON-NLS-1$
	public static final String IMPORT_CSV_ACCOUNTS_DOWNLOAD_PATH = IMPORT_PATH
			+ "/csv-accounts-download"; //$NON-NLS-1$
	public static final String EXPORT_PATH = SEPARATOR + "export"; //$NON-NLS-1$
	public static final String EXPORT_ENTITY_NEW_ENTITY_PATH = EXPORT_PATH
			+ "/entity/newEntity"; //$NON-NLS-1$
	public static final String EXPORT_ENTITY_MEMBER_PATH = EXPORT_PATH
			+ "/entity/members"; //$NON-NLS-1$
	public static final String EXPORT_PLATFORM_MEMBER_PATH = EXPORT_PATH
			+ "/platformMembers"; //$NON-NLS-1$
	public static final String EXPORT_SURVEY_RESULT_PATH = EXPORT_PATH
			+ "/survey"; //$NON-NLS-1$

	public static final String LOGIN_PATH = SEPARATOR + "login"; //$NON-NLS-1$
	public static final String LOGOUT_PATH = SEPARATOR + "logout"; //$NON-NLS-1$
	public static final String LOGIN_REGISTRATION_PATH = SEPARATOR
			+ "registration"; //$NON-NLS-1$
	public static final String LOGIN_REGISTRATION_INVALID_HASH_LINK = LOGIN_REGISTRATION_PATH
			+ "/invalidHash"; //$NON-NLS-1$

	public static final String LOGIN_ACCOUNT_PATH = SEPARATOR + "account"; //$NON-NLS-1$

	public static final String LOGIN_PASSWORD_PATH = LOGIN_ACCOUNT_PATH
			+ "/password"; //$NON-NLS-1$
	/**
	 * Password links nest two levels under the account path, e.g.
	 * "/account/password/setNewPassword"; none of the login links carry CONTEXT_PATH.
	 */
	public static final String LOGIN_REQUEST_NEW_PASSWORD_LINK = LOGIN_PASSWORD_PATH
			+ "/requestNewPassword"; //$NON-NLS-1$
	public static final String LOGIN_SET_PASSWORD_LINK = LOGIN_PASSWORD_PATH
			+ "/setNewPassword"; //$NON-NLS-1$
	public static final String LOGIN_REQUEST_NEW_PASSWORD_INVALID_LINK = LOGIN_PASSWORD_PATH
			+ "/invalidLink"; //$NON-NLS-1$
	public static final String LOGIN_REQUEST_NEW_PASSWORD_EXPIRED_LINK = LOGIN_PASSWORD_PATH
			+ "/expiredLink"; //$NON-NLS-1$
	public static final String LOGIN_REQUEST_NEW_PASSWORD_INEXISTANT_ACCOUNT = LOGIN_PASSWORD_PATH
			+ "/inexistantAccount"; //$NON-NLS-1$
	public static final String LOGIN_REQUEST_NEW_PASSWORD_BLOCKED_ACCOUNT = LOGIN_PASSWORD_PATH
			+ "/blockedAccount"; //$NON-NLS-1$

	public static final String LOGIN_NEW_MAIL_PATH = LOGIN_ACCOUNT_PATH
			+ "/mail"; //$NON-NLS-1$
	public static final String LOGIN_NEW_MAIL_VERIFIED_SUCCESS_LINK = LOGIN_NEW_MAIL_PATH
			+ "/newMailVerified"; //$NON-NLS-1$
	public static final String LOGIN_NEW_MAIL_VERIFIED_FAILED_LINK = LOGIN_NEW_MAIL_PATH
			+ "/newMailFailed"; //$NON-NLS-1$

	public static final String LOGIN_ACCEPT_TERMS = LOGIN_ACCOUNT_PATH
			+ "/acceptTerms"; //$NON-NLS-1$
	public static final String LOGIN_ACCOUNT_ACTIVATION_LINK = LOGIN_ACCOUNT_PATH
			+ "/activation"; //$NON-NLS-1$
	public static final String LOGIN_ACCOUNT_ACTIVATION_SUCCESS_LINK = LOGIN_ACCOUNT_PATH
			+ "/activationSuccess"; //$NON-NLS-1$
	public static final String LOGIN_ACCOUNT_ACTIVATION_FAILURE_LINK = LOGIN_ACCOUNT_PATH
			+ "/activationFailure"; //$NON-NLS-1$
	public static final String LOGIN_ACCOUNT_ACTIVATION_BLOCKED_LINK = LOGIN_ACCOUNT_PATH
			+ "/activationBlocked"; //$NON-NLS-1$

	public static final String LOGIN_ABOUT_PATH = SEPARATOR + "about"; //$NON-NLS-1$
	/**
	 * Footer page paths append the name held by the matching LoginFooterPage constant after
	 * "/about/"; LOGIN_ABOUT_PATH has the same value as ABOUT_PATH further down.
	 */
	public static final String LOGIN_TERMS = LOGIN_ABOUT_PATH + SEPARATOR
			+ LoginFooterPage.TERMS;
	public static final String LOGIN_PRIVACY = LOGIN_ABOUT_PATH + SEPARATOR
			+ LoginFooterPage.PRIVACY;
	public static final String LOGIN_ABOUT = LOGIN_ABOUT_PATH + SEPARATOR
			+ LoginFooterPage.ABOUT;
	public static final String LOGIN_PRESS = LOGIN_ABOUT_PATH + SEPARATOR
			+ LoginFooterPage.PRESS;
	public static final String LOGIN_HELP = LOGIN_ABOUT_PATH + SEPARATOR
			+ LoginFooterPage.HELP;
	public static final String LOGIN_IMPRINT = LOGIN_ABOUT_PATH + SEPARATOR
			+ LoginFooterPage.IMPRINT;
	public static final String LOGIN_ARTICLES_OF_ASSOCIATION = LOGIN_ABOUT_PATH
			+ SEPARATOR + LoginFooterPage.ARTICLES_OF_ASSOCIATION;

	/**
	 * Evaluates to "/resource/html", which is HTML_RESOURCE_URL without the leading CONTEXT_PATH.
	 */
	public static final String RESOURCE_HTML_PATH = SEPARATOR + RESOURCE_PATH_SEGMENT + HTML_PATH;

	public static final String REQUEST_ACTIVATION_PATH = SEPARATOR + "requestActivation"; //$NON-NLS-1$
	public static final String ACTIVATE_ACCOUNT_PATH = SEPARATOR + "activateAccount"; //$NON-NLS-1$
	public static final String NEW_MAIL_PATH = SEPARATOR + "newMail"; //$NON-NLS-1$

	public static final String REQUEST_NEW_PASSWORD_PATH = SEPARATOR + "requestNewPassword"; //$NON-NLS-1$
	public static final String NEW_PASSWORD_PATH = SEPARATOR + "newPassword"; //$NON-NLS-1$

	public static final String REGISTER_PATH_TENANT = SEPARATOR
			+ "registerTenant";
	public static final String TERMS_PATH = SEPARATOR + "terms";
	public static final String PRIVACY_PATH = SEPARATOR + "privacy";
	public static final String IMPRINT_PATH = SEPARATOR + "imprint";
	public static final String HELP_PATH = SEPARATOR + "help";
	public static final String PRESS_PATH = SEPARATOR + "press";
	public static final String ABOUT_PATH = SEPARATOR + "about";
	public static final String ARTICLES_OF_ASSOCIATION_PATH = SEPARATOR
			+ "articlesOfAssociation";
	public static final String OUTDATED_BROWSER = SEPARATOR + "outdatedBrowser";
	public static final String PLATFORM_VERSION_PATH = SEPARATOR
			+ "platformVersion"; //$NON-NLS-1$
	public static final String PRINT_PREVIEW_PATH = SEPARATOR + "printPreview";

	/**
	 * Evaluates to "/toro/printPreview", the context-rooted form of PRINT_PREVIEW_PATH.
	 */
	public static final String PRINT_PREVIEW_URL = CONTEXT_PATH
			+ PRINT_PREVIEW_PATH;

	public static final String PRINT_PREVIEW_LOCALE_PARAM = "locale"; //$NON-NLS-1$
	public static final String PRINT_PREVIEW_VIEW_AS_ROLE_PARAM = "viewAsRole"; //$NON-NLS-1$
	public static final String PRINT_PREVIEW_CURRENT_LAYOUT_ENTITY_ID = "layoutId"; //$NON-NLS-1$

	public static final String CKEDITOR = SEPARATOR + "ckeditor";
	public static final String CKEDITOR_UPLOAD_PATH = CKEDITOR + "/upload";

	public static final String ICAL_PATH = SEPARATOR + "ical";

	private static final String BEFORE_DOMAIN = "\\b((https?)://(www.)?)";
	/**
	 * Matches an optional colon with digits (a port) followed by any number of slash-led runs of
	 * the listed characters. Because both parts are optional, it also matches the empty string,
	 * and replaceAll replacing those empty matches with nothing leaves the text unchanged.
	 */
	private static final String PATH = "(:\\d+)?(/[-a-z0-9A-Z_:@&?=+,.!/~*'%#$]*)*";
	private static final String URL_HAS_PROTOCOL_REGEXP = "([^:]+://).*"; // allowing
																			// with
																			// and
																			// without
																			// a
																			// path

	public static void setRemoteServiceUrl(final Object remoteService,
			final String baseUrl) {
		((ServiceDefTarget) remoteService)
				.setServiceEntryPoint(RPC_CONTEXT_PATH + baseUrl);
	}

	/** never use this to generate a public URL! */
	public static String generateUploadUrl(final String baseUrl) {
		// Appends baseUrl to "/toro/upload" with no separator added, so baseUrl needs its own
		// leading slash.
		return UPLOAD_CONTEXT_URL + baseUrl;
	}

	/** never use this to generate a public URL! */
	public static String generateCKEditorUploadUrl(final GlobalId parentId) {
		// CONTEXT_PATH is added here because CKEDITOR_UPLOAD_PATH is relative, so an id and a type
		// become "/toro/ckeditor/upload?parentId=<id>&parentType=<type>"; a null parentId raises a
		// NullPointerException.
		return CONTEXT_PATH + CKEDITOR_UPLOAD_PATH + "?parentId="
				+ parentId.getId() + "&parentType=" + parentId.getType();
	}

	/** removes protocol, leading "www.", port and path from the given URL */
	public static String extractDomainSuffix(@Nonnull String baseUrl) {
		// Strips the scheme and www prefix first, then the port and path, so a URL with https,
		// www, a host, port 8080 and path /a/b ends up as the bare host. Input that matches
		// neither pattern comes back unchanged.
		return baseUrl.replaceAll(BEFORE_DOMAIN, "").replaceAll(PATH, "");

	}

	/** generates a hash URL to the given entity (onX) */
	public static String getEntityOverviewUrl(final DBEntity entity,
			final String basePath) {
		// Appends the hash fragment directly to basePath, so basePath "/toro/" with entity id 42
		// gives "/toro/#entity.42"; the entity and its id must be non-null.
		return basePath + "#entity." + entity.getId().getId();
	}

	/**
	 * True only when a scheme-like prefix ending in "://" starts the string; see
	 * URL_HAS_PROTOCOL_REGEXP for examples.
	 */
	public static boolean hasProtocol(@Nonnull final String url){
		return url.matches(URL_HAS_PROTOCOL_REGEXP);
	}

	@Nonnull public static String getSurveyExportUrl(SurveyId surveyId) {
		// Builds a context-rooted URL, e.g. survey id 7 gives "/toro/export/survey?id=7".
		return UrlUtil.CONTEXT_PATH + UrlUtil.EXPORT_SURVEY_RESULT_PATH + "?id=" + surveyId.getId();
	}

	@Nonnull
	public static String getICalUrl(@Nonnull final String token) {
		// Gives "/toro/ical?cal=" followed by the token as passed, e.g. token abc gives
		// "/toro/ical?cal=abc".
		return CONTEXT_PATH + UrlUtil.ICAL_PATH + "?cal=" + token;
	}

}
