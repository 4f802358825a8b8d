/*
 * Declares a parser that turns a token string into a HistoryTokenParser or fails with
 * TokenParseException. It also declares TokenIdAndParams, which pairs a HistoryToken with a
 * positional parameter list and an optional hash. Its typed accessors read parameters by index:
 * the get variants return null past the end of the list, while the Param variants pass that value
 * through ObjectUtil.checkNotNull.
 */
package de.braretix.onx.common.shared.util;

import com.ellebex.toro.common.shared.util.ObjectUtil;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface TokenUtil {

  static class TokenParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public TokenParseException(String message) {
      super(message);
    }
  }

  @ParametersAreNonnullByDefault
  static class TokenIdAndParams {
    private final HistoryToken _tokenId;
    private final List<?> _params;
    private final String _hash;

    public TokenIdAndParams(HistoryToken tokenId,
                            List<?> params,
                            @Nullable String hash) {
      _tokenId = tokenId;
      _params = params;
      _hash = hash;
    }

    @Nonnull
    public HistoryToken getTokenId() {
      return _tokenId;
    }

    @Nonnull
    public List<?> getParams() {
      return _params;
    }

    @CheckForNull
    public String getHash() {
      return _hash;
    }

    @SuppressWarnings("unchecked")
    @CheckForNull
    private <T> T param(final int i) {
      // The cast is unchecked, so a mismatched element type fails with ClassCastException in the
      // typed caller, for example getLong on a String. An index past the end yields null, and a
      // negative index throws from List.get.
      return i < _params.size() ? (T) _params.get(i) : null;
    }

    public long longParam(final int i) {
      return ObjectUtil.checkNotNull(getLong(i));
    }

    @CheckForNull
    public Long getLong(final int i) {
      return this.<Long> param(i);
    }

    @Nonnull
    public String stringParam(final int i) {
      return ObjectUtil.checkNotNull(getString(i));
    }

    @CheckForNull
    public Boolean getBoolean(final int i) {
      return this.<Boolean> param(i);
    }

    /**
     * @return <code>true</code> if parameter is {@link Boolean#TRUE}.
     */
    public boolean booleanParam(final int i) {
      // A missing, null or FALSE parameter all give false.
      return Boolean.TRUE.equals(getBoolean(i));
    }

    public int intParam(final int i) {
      // Integers are read as Long; intValue keeps only the low 32 bits, so values outside the int
      // range wrap.
      return ObjectUtil.checkNotNull(getLong(i)).intValue();
    }

    @CheckForNull
    public String getString(final int i) {
      return this.<String> param(i);
    }
  }

  @Nonnull
  HistoryTokenParser parse(String token) throws TokenParseException;
}
