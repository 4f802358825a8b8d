package de.braretix.onx.common.presentation.client;

import com.ellebex.toro.util.client.LoggingUtil;
import com.google.gwt.http.client.URL;

import de.braretix.onx.common.shared.util.AbstractTokenUtil;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.HistoryTokenParser;
import de.braretix.onx.common.shared.util.TokenUtil;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builds and parses history tokens on the client; parameters are encoded with the URL encoding of
 * the browser.
 */
public class TokenUtilClient extends AbstractTokenUtil implements TokenUtil {

	public static final TokenUtilClient INSTANCE = new TokenUtilClient();

	private TokenUtilClient() {
	}

	/**
	 * The token of the id with the given parameters; trailing parameters equal to their defaults
	 * are left out.
	 */
	@Nonnull
	public static String createTokenWithDefaultParams(@Nonnull final HistoryToken tokenId,
			@Nonnull final String tokenTypes, @Nullable final Object[] params, @Nullable final Object[] defaultParams) {
		return INSTANCE.createTokenWithDefaultParamsImpl(tokenId, tokenTypes, params, defaultParams);
	}

	@Override
	public HistoryTokenParser parse(final String token) throws TokenParseException {
		return new HistoryTokenParser(INSTANCE).parse(token);
	}

	@Override
	protected String encodeURL(final String param) {
		return URL.encodePathSegment(param);
	}

	@Override
	protected String decodeURL(final String encodedURL) {
		return URL.decodePathSegment(encodedURL);
	}

	@Override
	protected void logWarn(final Object caller, final String count) {
		LoggingUtil.warn(TokenUtilClient.class,
				"Expected " + caller + " parameters, but got " + count + " parameters. Ignoring additional parameter...");
	}
}
