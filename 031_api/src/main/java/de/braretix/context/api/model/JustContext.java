package de.braretix.context.api.model;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.TenantId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.web.util.HtmlUtils;

@ParametersAreNonnullByDefault
public class JustContext {
	private final String _locale;
	private final PersonId _userId;
	private final ImmutableMap<String, Boolean> _toggles;
	private final TenantId _tenantId;
	private final String _tenantName;
	private final String _currentVersion;
	private final boolean _powerBarEnabled;
	private final int _pollingIntervalInSeconds;

	/**
	 * Initializes a new instance of {@link JustContext} with the given parameters.
	 * 
	 * @param locale
	 *            The locale.
	 * @param userId
	 *            The person's id.
	 * @param currentVersion
	 *            The current version string.
	 * @param tenantId
	 *            The tenant's id.
	 * @param tenantName
	 *            The tenant's name.
	 * @param toggles
	 *            The togglings.
	 * @param powerBarEnabled
	 *            The powerbar enablement.
	 * @param pollingIntervalInSeconds
	 *            The polling interval in seconds.
	 */
	public JustContext(String locale, PersonId userId, String currentVersion, @Nullable TenantId tenantId,
			@Nullable String tenantName, ImmutableMap<String, Boolean> toggles, boolean powerBarEnabled,
			int pollingIntervalInSeconds) {
		_locale = locale;
		_userId = userId;
		_currentVersion = currentVersion;
		_tenantId = tenantId;
		// The name is HTML-escaped once here, so the getter and toString both return the escaped
		// form. For example, "A & B" becomes "A &amp; B". A name that is already escaped gets
		// escaped again.
		_tenantName = tenantName != null ? HtmlUtils.htmlEscape(tenantName, "UTF-8") : null;
		// The map is kept by reference. Since it is an ImmutableMap, its entries cannot change
		// after construction.
		_toggles = toggles;
		_powerBarEnabled = powerBarEnabled;
		// The interval is stored without a range check, so zero or negative values pass through.
		_pollingIntervalInSeconds = pollingIntervalInSeconds;
	}

	/**
	 * @return The locale.
	 */
	@Nonnull
	public String getLocale() {
		return _locale;
	}

	/**
	 * @return The id of the current user.
	 */
	@Nonnull
	public PersonId getUserId() {
		return _userId;
	}

	/**
	 * @return All toggles for the current user.
	 */
	@Nonnull
	public ImmutableMap<String, Boolean> getToggles() {
		return _toggles;
	}

	/**
	 * @return The current version of the app.
	 */
	@Nonnull
	public String getCurrentVersion() {
		return _currentVersion;
	}

	/**
	 * @return The tenant id, or {@code null}.
	 */
	@CheckForNull
	public TenantId getTenantId() {
		return _tenantId;
	}

	/**
	 * @return The tenant name, or {@code null}.
	 */
	@CheckForNull
	public String getTenantName() {
		return _tenantName;
	}
	
	/**
	 * @return Whether the power bar is enabled.
	 */
	public boolean isPowerBarEnabled() {
		return _powerBarEnabled;
	}
	
	/**
	 * @return The polling interval in seconds.
	 */
	public int getPollingIntervalInSeconds() {
		return _pollingIntervalInSeconds;
	}

	/**
	 * The field labels are fixed keys rather than user-facing text, so the warning about
	 * non-externalized strings is suppressed.
	 */
	@SuppressWarnings("nls")
	@Override
	public String toString() {
		return MoreObjects.toStringHelper(getClass())
						   .add("locale", _locale)
						   .add("userId", _userId)
						   .add("currentVersion", _currentVersion)
						   .add("tenantId", _tenantId)
						   .add("tenantName", _tenantName)
						   .add("toggles", _toggles)
						   .add("powerBarEnabled", _powerBarEnabled)
						   .add("pollingIntervalInSeconds", _pollingIntervalInSeconds)
						   .toString();
	}

}
