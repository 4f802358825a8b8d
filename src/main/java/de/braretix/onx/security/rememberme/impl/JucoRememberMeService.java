/*
 * A Spring remember-me service that keeps the cookie flow of TokenBasedRememberMeServices but
 * replaces the cookie signature with an HMAC-SHA512, keyed by a secret fetched from SecretService.
 * The constructor sets the cookie name, its lifetime and the request parameter that asks to be
 * remembered. Both makeTokenSignature overloads produce the same Base64 HMAC, so cookies are
 * signed and checked the same way whatever algorithm the base class passes in.
 */
package de.braretix.onx.security.rememberme.impl;

import com.google.common.base.Charsets;

import de.braretix.onx.common.shared.server.util.CookieUtil;
import de.braretix.onx.secret.business.HMacSecretKey;
import de.braretix.onx.secret.business.SecretKeyName;
import de.braretix.onx.secret.business.SecretService;
import de.braretix.onx.util.server.Base64Util;
import de.braretix.onx.util.server.HMacUtil;

import java.nio.ByteBuffer;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.security.web.authentication.rememberme.TokenBasedRememberMeServices;
import org.springframework.stereotype.Service;

@Service("rememberMeServices")
public class JucoRememberMeService extends TokenBasedRememberMeServices {

    /**
     * Passed to the base class as its key, but the signature computed below does not include it.
     */
    static final String KEY = "juco";
    private final SecretService _secretService;

    @Autowired
    @ParametersAreNonnullByDefault
    public JucoRememberMeService(UserDetailsService userDetailsService, SecretService secretService) {
        super(KEY, userDetailsService);
        _secretService = secretService;
        setCookieName("rememberMe");
        setTokenValiditySeconds(CookieUtil.LONG_LASTING_COOKIE_LIFETIME_SECONDS);
        setParameter("remember");
    }

    @Override
    protected String makeTokenSignature(long tokenExpiryTime, String username, String password) {
        // The secret is fetched again on every signature call and cast to HMacSecretKey; any other
        // key type makes the cast throw ClassCastException.
        HMacSecretKey secret = (HMacSecretKey) _secretService.getSecretKey(SecretKeyName.REMEMBER_ME_COOKIE_SECRET);

        final byte[] username_bytes = username.getBytes(Charsets.UTF_8);
        final byte[] password_bytes = password.getBytes(Charsets.UTF_8);

        // The message is the 8-byte big-endian expiry, then the password bytes, then the username
        // bytes. The buffer is sized to fit exactly, so array() returns only these bytes; for
        // example, a 10-byte password and the username "ann" give 8 + 10 + 3 = 21 bytes.
        byte[] bytes = ByteBuffer
                .allocate(Long.BYTES + password_bytes.length + username_bytes.length)
                .putLong(tokenExpiryTime)
                .put(password_bytes)
                .put(username_bytes)
                .array();
        // SHA-512 yields a 64-byte MAC, which is then Base64-encoded into the string that goes
        // into the cookie.
        return Base64Util.encode(HMacUtil.computeHMac(HMacUtil.HMacType.HMAC_SHA512, bytes, secret));
    }

    @Override
    protected String makeTokenSignature(long tokenExpiryTime, String username, String password,
            RememberMeTokenAlgorithm algorithm) {
        // The signature is always the HMAC above, whatever algorithm the base class names.
        return makeTokenSignature(tokenExpiryTime, username, password);
    }

}
