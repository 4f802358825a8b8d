/*
 * Builds history-token strings of the form "/" plus a token id, followed by a '.' and the
 * '.'-separated encoded parameters when any remain. encodeTokenParams reads one type letter per
 * parameter from tokenTypes and drops trailing parameters that equal their non-null defaults;
 * createTokenWithDefaultParamsImpl wraps its result. Subclasses supply URL encoding, decoding and
 * warning logging, and quoteParam escapes '.' and '#' after encoding so string values cannot split
 * the token.
 */
package de.braretix.onx.common.shared.util;

import com.google.common.base.Objects;
import com.google.common.base.Strings;

import de.braretix.onx.common.shared.model.LongId;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public abstract class AbstractTokenUtil {

	public static final char DELIMITER_CHARACTER = '.';
	public static final char HASH_DELIMITER = '#';

	/**
	 * Written in place of a null 'L' parameter.
	 */
	static final String DEFAULT_PARAM = "00";
	static final String TRUE = "t";
	static final String FALSE = "f";

	@CheckForNull
	protected String quoteParam(@Nullable final String param) {
		if (param == null) {
			return null;
		}
		// escape the token delimiters so they are not taken as separators when parsing
		return encodeURL(param).replaceAll("\\.", "%2E").replaceAll("#", "%23");
	}

	@Nonnull
	protected abstract String encodeURL(@Nonnull final String param);

	@Nonnull
	protected String createTokenWithDefaultParamsImpl(@Nonnull final HistoryToken tokenId, @Nonnull final String tokenTypes,
			@Nullable final Object[] params, @Nullable final Object[] defaultParams) {
		if (params == null) {
			return "/" + tokenId.getToken();
		}
		final String encodedTokenParams = encodeTokenParams(tokenTypes, params, defaultParams);
		// With params [5] and defaults [5], every parameter is trimmed, the encoded part is empty,
		// and the result is just "/" plus the token with no trailing '.'.
		return "/" + tokenId.getToken() + (encodedTokenParams.length() > 0 ? DELIMITER_CHARACTER
				+ encodedTokenParams : "");
	}

	@Nonnull
	public String encodeTokenParams(@Nonnull final String tokenTypes, @Nullable final Object[] params,
			@Nullable final Object[] defaultParams) {
		final StringBuilder result = new StringBuilder();
		int stopIndex = params.length;
		if ((defaultParams != null) && (defaultParams.length == params.length) && (defaultParams.length > 0)) {
			// Walks backwards so only a trailing run of defaults is dropped: params [5, "x", true]
			// with defaults [null, "x", true] set stopIndex to 2 then 1, break at the null
			// default, and encode only "5".
			for (int i = defaultParams.length - 1; i >= 0; i--) {
				// check for null -> do not use declared Java null values as default placeholders
				if ((defaultParams[i] == null) || (!Objects.equal(params[i], defaultParams[i]))) {
					break;
				}
				stopIndex = i;
			}
		}

		for (int i = 0; (i < params.length) && (i < stopIndex); i++) {
			final Object param = params[i];
			if (i > 0) {
				result.append(DELIMITER_CHARACTER);
			}
			// tokenTypes needs a letter for every encoded parameter, otherwise charAt throws.
			switch (tokenTypes.charAt(i)) {
			case 'L':
				// a null Long is encoded as the default param
				if (param == null) {
					result.append(DEFAULT_PARAM);
				} else if (param instanceof LongId) {
					// also encode LongId
					result.append(((LongId) param).getId());
				} else {
					result.append(((Long) param).longValue());
				}
				break;
			case 'S':
				result.append(quoteParam(Strings.nullToEmpty((String) param)));
				break;
			case 'B':
				result.append(((Boolean) param).booleanValue() ? TRUE : FALSE);
				break;
			default:
				throw new IllegalArgumentException("Unknown type identifier: " + tokenTypes.charAt(i));
			}
		}
		return result.toString();
	}

	protected abstract void logWarn(@Nonnull final Object context, @Nonnull final String string);

	@Nonnull
	protected abstract String decodeURL(@Nonnull final String encodedURL);

}
