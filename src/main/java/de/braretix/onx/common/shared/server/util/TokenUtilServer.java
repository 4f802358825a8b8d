/*
 * Builds and parses history tokens on the server. URL encoding and decoding use the JDK's
 * URLEncoder and URLDecoder with UTF-8, and parameter-count mismatches are logged through SLF4J,
 * while the token format itself comes from AbstractTokenUtil. The single INSTANCE backs the static
 * helpers createToken and encodeParam, and parse also hands INSTANCE, not this, to the parser.
 * Search tokens are created and read with the same eight-letter type string. Reading passes the
 * default search parameters to resolveTypedParams, checks the token kind, and converts the
 * parameters back into SearchParameters.
 */
package de.braretix.onx.common.shared.server.util;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Charsets;

import de.braretix.onx.common.shared.util.AbstractTokenUtil;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.HistoryTokenParser;
import de.braretix.onx.common.shared.util.TokenUtil;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.searchnew.shared.model.SearchParameters;
import de.braretix.onx.searchnew.shared.model.SearchResultViewType;
import de.braretix.onx.searchnew.shared.model.SearchTokenUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TokenUtilServer extends AbstractTokenUtil implements TokenUtil {

	public static final TokenUtilServer INSTANCE = new TokenUtilServer();

	private static final Logger LOG = LoggerFactory.getLogger(TokenUtilServer.class);

	@Nonnull
	public static String createToken(@Nonnull final HistoryToken tokenId, @Nonnull final String tokenTypes,
			@Nullable final Object... params) {
		return INSTANCE.createTokenWithDefaultParamsImpl(tokenId, tokenTypes, params, null);
	}

	@Override
	public HistoryTokenParser parse(final String token) throws TokenParseException {
		// Because INSTANCE is passed instead of this, a subclass's encoding overrides do not take
		// part in parsing.
		return new HistoryTokenParser(INSTANCE).parse(token);
	}

	@CheckForNull
	@VisibleForTesting
	public static String encodeParam(@Nullable final String s) {
		return INSTANCE.quoteParam(s);
	}

	@Override
	protected String decodeURL(final String url) {
		try {
			// UTF-8 is a charset every JDK must support, so the fallback of returning the input
			// unchanged is not reached in practice. Malformed percent escapes raise
			// IllegalArgumentException, which is not caught here.
			return URLDecoder.decode(url, Charsets.UTF_8.name());
		} catch (final UnsupportedEncodingException e) {
			return url;
		}
	}

	@Override
	protected String encodeURL(final String url) {
		try {
			// URLEncoder turns spaces into '+', and URLDecoder in decodeURL turns '+' back into a
			// space, so the pair round-trips.
			return URLEncoder.encode(url, Charsets.UTF_8.name());
		} catch (final UnsupportedEncodingException e) {
			return url;
		}
	}

	@Override
	protected void logWarn(final Object caller, final String count) {
		LOG.warn("Expected " + caller + " parameters, but got " + count + " parameters. Ignoring additional parameter...");
	}

	/* support for SearchParameters */

	@Nonnull
	public String createSearchToken(final SearchParameters input, @Nullable final SearchResultViewType targetViewType) {
		// There is one type letter per search parameter. The string must stay identical to the one
		// in parseSearchToken, or created tokens will not parse back.
		final String types = "SSSLLSSS";
		return createToken(HistoryToken.SEARCH_TEXT, types, SearchTokenUtil.toSearchTokenParamArray(input, targetViewType));
	}

	@Nonnull
	private TokenIdAndParams parseSearchToken(@Nonnull final String searchToken) throws TokenParseException {
		final String types = "SSSLLSSS";
		final Object[] defaultParams = SearchTokenUtil.toSearchTokenParamArray(SearchTokenUtil.defaultSearchParameters(),
				SearchResultViewType.getDefault());
		final TokenIdAndParams tokenIdAndParams = parse(searchToken).resolveTypedParams(types, defaultParams);
		// The parser accepts any kind of history token, so a valid token of another kind is
		// rejected here with a TokenParseException.
		if (tokenIdAndParams.getTokenId() != HistoryToken.SEARCH_TEXT) {
			throw new TokenParseException("Expected search token, but got a " + tokenIdAndParams.getTokenId().name());
		}
		return tokenIdAndParams;
	}

	@Nonnull
	public SearchParameters parseSearchParametersFromSearchToken(@Nonnull final String searchToken,
			@Nullable final EntityId currentEntityId)
			throws TokenParseException {
		final TokenIdAndParams tokenIdAndParams = parseSearchToken(searchToken);
		return SearchTokenUtil.convertParamsToSearchParameters(tokenIdAndParams.getParams().toArray(), currentEntityId);
	}

}
