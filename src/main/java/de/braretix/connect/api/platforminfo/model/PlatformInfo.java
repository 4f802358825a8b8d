/*
 * Immutable value object returned by the platform info endpoint. Every field is final and set once
 * in the constructor, and the getters return the stored references unchanged. The non-null
 * contract exists only as annotations; the constructor performs no checks.
 */
package de.braretix.connect.api.platforminfo.model;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class PlatformInfo
{
    private final String _baseUrl;
    private final String _appFilesBaseUrl;
    /**
     * Filled by the controller with its fixed minimum wrapper version string.
     */
    private final String _minimumRequiredCordovaWrapperVersion;
    /**
     * Stored by reference; the controller passes a lambda from ApiFeatureToggleFactory.
     */
    private final ApiFeatureToggles _apiFeatureToggles;
    private final boolean _accountActivationPossible;
    /**
     * The controller always passes false here.
     */
    private final boolean _registrationPossible;
    private final boolean _requestNewPasswordPossible;
    private final boolean _mobileTrackingEnabled;

    /**
     * Four boolean parameters come in a row, so swapping two at a call site still compiles but
     * reports the wrong flag. Keep callers in this exact order.
     */
    public PlatformInfo(
                        final String aBaseUrl,
                        final String aAppFilesBaseUrl,
                        final String aMinimumRequiredCordovaWrapperVersion,
                        final ApiFeatureToggles aApiFeatureToggles,
                        final boolean aAccountActivationPossible,
                        final boolean aRegistrationPossible,
                        final boolean aRequestNewPasswordPossible,
                        final boolean aMobileTrackingEnabled)
    {
        this._baseUrl = aBaseUrl;
        this._appFilesBaseUrl = aAppFilesBaseUrl;
        this._minimumRequiredCordovaWrapperVersion = aMinimumRequiredCordovaWrapperVersion;
        this._apiFeatureToggles = aApiFeatureToggles;
        this._accountActivationPossible = aAccountActivationPossible;
        this._registrationPossible = aRegistrationPossible;
        this._requestNewPasswordPossible = aRequestNewPasswordPossible;
        this._mobileTrackingEnabled = aMobileTrackingEnabled;
    }
    
    @Nonnull
    public String getBaseUrl()
    {
        return this._baseUrl;
    }
    
    @Nonnull
    public String getAppFilesBaseUrl()
    {
        return this._appFilesBaseUrl;
    }
    
    @Nonnull
    public String getMinimumRequiredCordovaWrapperVersion()
    {
        return this._minimumRequiredCordovaWrapperVersion;
    }
    
    @Nonnull
    public ApiFeatureToggles getApiFeatureToggles()
    {
        return this._apiFeatureToggles;
    }

    public boolean isAccountActivationPossible()
    {
        return this._accountActivationPossible;
    }

    public boolean isRegistrationPossible()
    {
        return this._registrationPossible;
    }

    public boolean isRequestNewPasswordPossible()
    {
        return this._requestNewPasswordPossible;
    }

    public boolean isMobileTrackingEnabled()
    {
        return this._mobileTrackingEnabled;
    }
}
