package de.braretix.onx.security.service.impl;

import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.security.service.HasAuthenticationProvider;
import de.braretix.onx.security.service.JustAuthenticationProvider;
import de.braretix.onx.security.trusteddevice.business.TrustedDeviceService;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.authentication.AccountStatusException;
import org.springframework.security.authentication.AuthenticationEventPublisher;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.InternalAuthenticationServiceException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.authentication.ProviderNotFoundException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.CredentialsContainer;

@ParametersAreNonnullByDefault
public class JustConnectAuthenticationManager
        implements AuthenticationManager, HasAuthenticationProvider {

  /**
   * This logger also carries failure events.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger("AUTHENTICATIONLOG");

  /**
   * This is a map which points to the provider which authenticated certain tokens last. For
   * instance, if user <strong>John Doe</strong> logged in via provider <strong>abc</strong> last
   * time, his token will be mapped to this provider and so this will be tried first on next
   * authentication attempt. That would make user login faster if there are multiple ways of
   * authentication (e.g. LDAP and database)
   */
  private static final ConcurrentHashMap<String, AuthenticationProvider> FAST_ACCESS_MAP =
          new ConcurrentHashMap<>();

  // set extension points
  private final ImmutableList<AuthenticationProvider> _extraProviders;

  // set by Autowiring
  private ImmutableList<JustAuthenticationProvider> _internalProviders = ImmutableList.of();
  private AuthenticationEventPublisher _eventPublisher = new LoggingEventPublisher();
  /**
   * Only applies to UsernamePasswordAuthenticationToken logins.
   */
  private boolean _cacheSucceeding;
  private AuthenticationFailureCounter _authenticationFailureCounter;
  private TrustedDeviceService _trustedDeviceService;

  public JustConnectAuthenticationManager(Iterable<AuthenticationProvider> providers) {
    // Null entries are dropped before the check for an empty list. Internal providers are not
    // counted here.
    _extraProviders = FluentIterable.from(providers).filter(Predicates.notNull()).toList();
    if (_extraProviders.isEmpty()) {
      throw new IllegalStateException(
              "provider list can't be empty, please provide at least one provider!");
    }
    // cache is only necessary if there is more than one provider.
    setCacheSucceeding(_extraProviders.size() > 1);
  }

  public JustConnectAuthenticationManager(AuthenticationProvider provider) {
    this(ImmutableList.of(provider));
  }

  /**
   * Versucht den User anhand von verfügbaren AuthenticationProvidern zu authentifizieren.
   */
  @Override
  public Authentication authenticate(Authentication authentication)
          throws AuthenticationException {
    AuthenticationException lastException = null;

    checkAuthentication(authentication);

    // Every provider appears at most once, and a cached provider comes first.
    for (AuthenticationProvider provider : getOrderedProviders(authentication)) {
      if (!provider.supports(authentication.getClass())) {
        // provider kann nicht für diese Art von Authentifikation genutzt werden
        continue;
      }
      LOGGER.debug("Authentication attempt using " + provider.getClass().getName());
      try {
        Authentication result = provider.authenticate(authentication);
        // ende, wenn benutzer gefunden und authentifiziert wurde.
        if (result != null) {
          return authenticationSucceeded(result, authentication, provider);
        }
      } catch (AccountStatusException e) {
        // ein kontostatus-fehler beendet die authentifizierung sofort
        LOGGER.debug("Authentication failed for principal " + authentication.getName(), e);
        throw authenticationFailed(e, authentication);
      } catch (InternalAuthenticationServiceException e) {
        // es wird nur die erste exception übernommen
        LOGGER.debug("Authentication failed for principal " + authentication.getName(), e);
        lastException = MoreObjects.firstNonNull(lastException, e);
      } catch (AuthenticationException e) {
        // eigentlicher fehlerfall, der nächste provider wird versucht
        LOGGER.debug("Authentication failed for principal " + authentication.getName(), e);
        // Unlike the clauses around it, this always overwrites, so a later bad-credentials error
        // replaces an earlier internal one.
        lastException = e;
      } catch (RuntimeException e) {
        // unbekannte fehler werden gekapselt, es wird nur die erste exception übernommen
        LOGGER.debug("Authentication failed for principal " + authentication.getName(), e);
        lastException = MoreObjects.firstNonNull(lastException,
                new InternalAuthenticationServiceException("Wrapped unexpected runtime exception",
                        e));
      }
    }

    // If no provider supported the token, lastException is still null and a
    // ProviderNotFoundException is raised.
    throw authenticationFailed(lastException, authentication);
  }

  /**
   * do some basic checks
   */
  private void checkAuthentication(@Nullable Authentication authentication)
          throws AuthenticationException {
    // Thrown without publishing a failure event, since there is no token to report.
    if (authentication == null) {
      String message = "can't authenticate null authentication";
      LOGGER.debug("Authentication failed: " + message);
      throw new InternalAuthenticationServiceException(message);
    }
    // This is an exact class match, so subclasses with a blank name pass this check.
    if (authentication.getClass().equals(UsernamePasswordAuthenticationToken.class)
        && StringUtil.isBlank(authentication.getName())) {
      String message = "can't authenticate empty user";
      LOGGER.debug("Authentication failed: " + message);
      throw authenticationFailed(new InternalAuthenticationServiceException(message),
              authentication);
    }
    // Needs the autowired trusted device service. The cookie passed on may be null.
    if (authentication instanceof UsernamePasswordAuthenticationToken
        && authentication.getDetails() instanceof JustAuthenticationDetails) {
      boolean accountMayLogIn =
              _trustedDeviceService.accountMayLogIn(authentication.getName(),
                      ((JustAuthenticationDetails) authentication.getDetails()).
                              getTrustedDeviceCookie());
      if (!accountMayLogIn) {
        // A LockedException, so authenticationFailed does not count this attempt as a failed
        // password.
        throw authenticationFailed(new LockedException(
                "user " + authentication.getName() + " is blocked by trusted device service."),
                authentication);
      }
      // 'forget' details before the token is passed to the providers
      ((UsernamePasswordAuthenticationToken) authentication).setDetails(null);
    }

  }

  /**
   * Baut die liste der möglichen provider auf, unter berücksichtigung der letzten funktionierenden.
   */
  @Nonnull
  private Iterable<AuthenticationProvider> getOrderedProviders(Authentication authentication) {
    // try the provider that authenticated this user last time first
    if (isCacheSucceeding() && authentication instanceof UsernamePasswordAuthenticationToken) {
      AuthenticationProvider lastProvider =
              FAST_ACCESS_MAP.get(getCacheKeyName(authentication));
      // The cached provider is filtered out of the rest, so it is not tried twice.
      return lastProvider == null ? getProviders() :
              FluentIterable.of(lastProvider)
                      .append(getProviders()
                              .filter(candidate -> candidate != lastProvider));
    } else {
      return getProviders();
    }
  }

  /**
   * Nachbearbeitung einer erfolgreichen Authentifizierung.
   */
  @Nonnull
  private Authentication authenticationSucceeded(Authentication result,
          Authentication authentication, AuthenticationProvider provider) {
    // erbe details, wenn nicht gesetzt.
    if (result instanceof AbstractAuthenticationToken
            && result.getDetails() == null) {
      // Copies details only when the provider left them unset.
      AbstractAuthenticationToken.class.cast(result).setDetails(authentication.getDetails());
    }
    if (result instanceof CredentialsContainer) {
      // Credentials are erased before the token is returned or cached.
      CredentialsContainer.class.cast(result).eraseCredentials();
    }

    if (isCacheSucceeding() && UsernamePasswordAuthenticationToken.class.isInstance(
            authentication)) {
      // The key is built from the result. A later lookup uses the request, so it only hits when
      // the provider returns the same token class and name.
      FAST_ACCESS_MAP.put(getCacheKeyName(result), provider);
    }
    _eventPublisher.publishAuthenticationSuccess(result);
    return result;
  }

  /**
   * berechnet einfachen key für {@link #FAST_ACCESS_MAP}.
   */
  @Nonnull
  private String getCacheKeyName(Authentication authentication) {
    // For example,
    // "org.springframework.security.authentication.UsernamePasswordAuthenticationToken:user1".
    return authentication.getClass().getName() + ":" + authentication.getName();
  }

  /**
   * behandlung fehlerfall. nutzt lastexception wenn nicht leer, sonst wird instant exception
   * erzeugt.
   */
  @Nonnull
  private AuthenticationException authenticationFailed(
          @Nullable AuthenticationException lastException,
          Authentication authentication) {
    AuthenticationException failure =
            lastException != null ? lastException : new ProviderNotFoundException(
                    "No AuthenticationProvider found for " + authentication.getClass().getName());
    _eventPublisher.publishAuthenticationFailure(failure, authentication);
    // Only bad credentials are counted. A ProviderNotFoundException created above never is. This
    // needs the autowired failure counter.
    if (lastException instanceof BadCredentialsException) {
      _authenticationFailureCounter.countFailedAuthentication(authentication);
    }
    return failure;
  }

  @Nonnull
  public AuthenticationEventPublisher getAuthenticationEventPublisher() {
    return _eventPublisher;
  }

  public void setAuthenticationEventPublisher(@Nullable AuthenticationEventPublisher eventPublisher) {
    // A null publisher keeps the current one and only logs an error.
    if (eventPublisher != null) {
      this._eventPublisher = eventPublisher;
    } else {
      LOGGER.error("AuthenticationEventPublisher cannot be null");
    }
  }

  @Autowired
  public void setAuthenticationFailureCounter(AuthenticationFailureCounter attemptCounter) {
    _authenticationFailureCounter = attemptCounter;
  }

  @Autowired
  public void setTrustedDeviceService(TrustedDeviceService trustedDeviceService) {
    _trustedDeviceService = trustedDeviceService;
  }

  /**
   * FAST_ACCESS_MAP is static, so calling this on any instance drops cached entries for every
   * manager.
   */
  public void setCacheSucceeding(boolean cacheSucceeding) {
    // force clear ordered map because we are
    // changing the settings.
    FAST_ACCESS_MAP.clear();
    this._cacheSucceeding = cacheSucceeding;
  }

  public boolean isCacheSucceeding() {
    return _cacheSucceeding;
  }

  /**
   * Optional: without any beans the list stays empty.
   */
  @Autowired(required = false)
  public void setInternalProviders(Collection<JustAuthenticationProvider> providers) {
    _internalProviders = ImmutableList.copyOf(providers);
  }

  @Override
  public FluentIterable<AuthenticationProvider> getProviders() {
    // Extension-point providers are always tried before internal ones.
    return FluentIterable.from(_extraProviders).append(_internalProviders);
  }

  /**
   * Private Klasse für Logging Event Publisher.
   *
   * @see AuthenticationEventPublisher
   */
  @ParametersAreNonnullByDefault
  private static final class LoggingEventPublisher implements AuthenticationEventPublisher {

    // member variables for reuse.
    private static final Joiner JOINER = Joiner.on(' ').skipNulls();
    private static final String PREFIX = "authentication with token";
    private static final String WITH = "with principal:";
    private static final String WITHOUT = "without principal";
    /**
     * The "{}" placeholder is filled with the failure cause in publishAuthenticationFailure.
     * Success messages have no placeholder.
     */
    private static final String FAIL_SUFFIX = "failed. {}";
    private static final String OK_SUFFIX = "succeeded";

    /**
     * Erzeugt einen Standard Log Eintrag.
     *
     * @param authentication liefert den Namen des Principals.
     * @param exception null für ok log eintraege, sonst wird ein Fehlereintrag erzeugt.
     * @return Logmeldung mit Principal und Ergebnis.
     */
    @Nonnull
    private String toMessage(Authentication authentication, @Nullable AuthenticationException exception) {
      String name = authentication.getName();
      // For example, a failure for "user1" gives "authentication with token with principal: user1
      // failed. {}".
      String mid = StringUtil.isBlank(name) ? WITHOUT : JOINER.join(WITH, name);
      String suffix = exception == null ? OK_SUFFIX : FAIL_SUFFIX;
      return JOINER.join(PREFIX, mid, suffix);
    }

    @Override
    public void publishAuthenticationFailure(AuthenticationException exception,
            Authentication authentication) {
      String failureCause = exception == null ? "" : "Cause: " + exception.getClass().getName();
      LOGGER.info(toMessage(authentication, exception), failureCause);
    }

    @Override
    public void publishAuthenticationSuccess(Authentication authentication) {
      // Avoids building the message when debug logging is off.
      if (LOGGER.isDebugEnabled()) {
        LOGGER.debug(toMessage(authentication, null));
      }
    }

  }
}
