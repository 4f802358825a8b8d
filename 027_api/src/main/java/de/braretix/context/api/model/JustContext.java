package de.braretix.context.api.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.translation.model.TranslationLanguage;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.util.HtmlUtils;

/**
 * This class represents a context.
 */
@ParametersAreNonnullByDefault
public class JustContext
{
	/**
	 * All fields are final and are set only in the constructor, so a built context never changes.
	 */
	private final String _locale;

	private final PersonId _userId;

	/**
	 * An ImmutableMap is handed out by the getter without copying. No caller can alter the toggles
	 * through it.
	 */
	private final ImmutableMap<String, Boolean> _toggles;

	/**
	 * Null when the user has no tenant. The tenant name is then null as well.
	 */
	private final TenantId _tenantId;

	private final String _tenantName;

	private final String _currentVersion;

	private final boolean _microsoftTeamsEnabled;

	private final boolean _translationEnabled;

	/**
	 * Null when the user has no preferred translation language. This is independent of the
	 * translation-enabled flag.
	 */
	private final TranslationLanguage _preferredTranslationLanguage;

	private final String _platformName;

	/**
	 * Constructor
	 *
	 * @param locale
	 * 			User locale
	 * @param userId
	 * 			Logged in user id
	 * @param currentVersion
	 * 			Current server version
	 * @param tenantId
	 * 			User tenant id, may be null
	 * @param tenantName
	 * 			User tenant name, may be null; it is stored HTML-escaped
	 * @param toggles
	 * 			Feature toggles
	 * @param microsoftTeamsEnabled
	 * 			If true the user can use the Microsoft Teams integration
	 * @param translationEnabled
	 * 			If true translation is enabled for the user's tenant
	 * @param preferredTranslationLanguage
	 * 			{@link TranslationLanguage} for texts translated by {@link
	 * 			de.braretix.onx.translation.business.TranslationService}, may be null
	 * @param platformName
	 * 			Platform name
	 */
	public JustContext(final String locale, final PersonId userId, final String currentVersion,
		@Nullable final TenantId tenantId, @Nullable final String tenantName,
		final ImmutableMap<String, Boolean> toggles, final boolean microsoftTeamsEnabled,
		final boolean translationEnabled,
		@Nullable final TranslationLanguage preferredTranslationLanguage, final String platformName)
	{
		_locale = locale;
		_userId = userId;
		_currentVersion = currentVersion;
		_tenantId = tenantId;
		// Escaping happens exactly once, here, so getTenantName already returns HTML-safe text.
		// For example, "A&B" is stored as "A&amp;B". Escaping that again yields "A&amp;amp;B", so
		// consumers must not re-escape it. A null name stays null instead of being escaped.
		_tenantName = tenantName != null ? HtmlUtils.htmlEscape(tenantName, "UTF-8") : null;
		_toggles = toggles;
		_microsoftTeamsEnabled = microsoftTeamsEnabled;
		_translationEnabled = translationEnabled;
		_preferredTranslationLanguage = preferredTranslationLanguage;
		_platformName = platformName;
	}

	/**
	 * @return locale
	 */
	@Nonnull
	public String getLocale()
	{
		return _locale;
	}

	/**
	 * @return the logged-in {@link PersonId}
	 */
	@Nonnull
	public PersonId getUserId()
	{
		return _userId;
	}

	/**
	 * @return the feature toggles
	 */
	@Nonnull
	public ImmutableMap<String, Boolean> getToggles()
	{
		return _toggles;
	}

	/**
	 * @return the current server version
	 */
	@Nonnull
	public String getCurrentVersion()
	{
		return _currentVersion;
	}

	/**
	 * @return the tenant id
	 */
	@CheckForNull
	public TenantId getTenantId()
	{
		return _tenantId;
	}

	/**
	 * Returns the HTML-escaped tenant name, or null if there is none.
	 *
	 * @return the tenant name
	 */
	@CheckForNull
	public String getTenantName()
	{
		return _tenantName;
	}

	/**
	 * @return true if the user can use the Microsoft Teams integration
	 */
	public boolean isMicrosoftTeamsEnabled()
	{
		return _microsoftTeamsEnabled;
	}

	/**
	 * @return true if translation is enabled for the user's tenant
	 */
	public boolean isTranslationEnabled()
	{
		return _translationEnabled;
	}

	/**
	 * @return {@link TranslationLanguage} for texts translated by {@link
	 * de.braretix.onx.translation.business.TranslationService}, or null
	 */
	@CheckForNull
	public TranslationLanguage getPreferredTranslationLanguage()
	{
		return _preferredTranslationLanguage;
	}

	/**
	 * @return the platform name
	 */
	@Nonnull
	public String getPlatformName()
	{
		return _platformName;
	}

	/**
	 * @see Object#toString()
	 */
	@Override
	public String toString()
	{
		// Shows the escaped tenant name, not the name originally passed in. The toggle map is
		// printed with its entries.
		return MoreObjects.toStringHelper(this.getClass()).add("locale", _locale).add("userId", _userId).add("currentVersion", _currentVersion)
			.add("tenantId", _tenantId).add("tenantName", _tenantName)
			.add("toggles", _toggles).add("microsoftTeamsEnabled", _microsoftTeamsEnabled)
			.add("translationEnabled", _translationEnabled)
			.add("preferredTranslationLanguage", _preferredTranslationLanguage)
			.add("platformName", _platformName).toString();
	}
}
