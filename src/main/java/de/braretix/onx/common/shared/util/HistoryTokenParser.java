/*
 * Splits a navigation string into a HistoryToken, a list of dot-separated parameters and an
 * optional hash, then converts the parameters to typed values. parse resets all state and skips an
 * optional leading "#", "/" and "!", each checked in that order. It then reads the token name up
 * to the first "." or "#", collects parameters until "#" or the end, and keeps everything after
 * "#" as the hash. Scan state lives in instance fields, so parse must run before the getters or
 * resolveTypedParams. Example: "#!home.5.x#top" gives the token from "home", parameters "5" and
 * "x", and hash "top".
 */
package de.braretix.onx.common.shared.util;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class HistoryTokenParser
{
  /**
   * Cannot clash with real input, since nextChar widens a char to a value from 0 to 65535.
   */
  private final static int EOF = -1;

  private final AbstractTokenUtil _tokenUtil;

  /**
   * parse replaces this list rather than clearing it, so a list returned earlier by getParams
   * keeps its old entries.
   */
  private ArrayList<TokenParam> _params = new ArrayList<HistoryTokenParser.TokenParam>();
  private HistoryToken _historyToken = null;
  private String _hash = null;

  private String _token;
  private int _curPos;
  private int _len;
  private StringBuilder _currentString;

  public HistoryTokenParser( final AbstractTokenUtil tokenUtil )
  {
    _tokenUtil = tokenUtil;
  }

  @Nonnull
  private HistoryTokenParser parseHistoryToken() throws TokenUtil.TokenParseException
  {
    clearCurrentString();

    int ch;

    // The name ends at the first "." or "#"; input with neither becomes the whole token name.
    while ( ( ch = nextChar() ) != EOF )
    {
      switch ( ch )
      {
        default:
          appendToCurrentString( ch );
          break;

        case '#':
          storeHistoryToken();
          return parseHash();

        case '.':
          storeHistoryToken();
          return parseParams();
      }
    }
    storeHistoryToken();
    return this;
  }

  private void storeHistoryToken()
  {
    _historyToken = HistoryToken.fromString( _currentString.toString() );
    clearCurrentString();
  }

  private int nextChar()
  {
    if ( _curPos >= _len )
    {
      return EOF;
    }
    return _token.charAt( _curPos++ );
  }

  @Nonnull
  private HistoryTokenParser parseParams() throws TokenUtil.TokenParseException
  {
    clearCurrentString();

    int ch;

    while ( ( ch = nextChar() ) != EOF )
    {
      switch ( ch )
      {
        default:
          appendToCurrentString( ch );
          break;

        case '.':
          addParam();
          break;

        case '#':
          addParam();
          return parseHash();
      }
    }
    // The last segment is added even when empty, so "home." yields one empty parameter while
    // "home" yields none.
    addParam();
    return this;
  }

  private void appendToCurrentString( final int ch )
  {
    _currentString.append( ( char ) ch );
  }

  private void clearCurrentString()
  {
    _currentString = new StringBuilder();
  }

  @Nonnull
  private HistoryTokenParser parseHash()
  {
    // The hash is the raw remainder, including any further "#" or ".", and is never split.
    _hash = _token.substring( _curPos );
    return this;
  }

  private void addParam()
  {
    _params.add( new TokenParam( _currentString.toString() ) );
    clearCurrentString();
  }

  @Nonnull
  public HistoryTokenParser parse( final String token ) throws TokenUtil.TokenParseException
  {
    _params = new ArrayList<TokenParam>();
    _historyToken = null;
    _hash = null;
    _token = token;
    _curPos = 0;
    _len = _token.length();

    skipChar( '#' );
    skipChar( '/' );
    skipChar( '!' );

    return parseHistoryToken();
  }

  private void skipChar( final char ch )
  {
    final int nextChar = nextChar();
    // Steps back only when a different character was consumed; at the end nextChar did not
    // advance, so there is nothing to undo.
    if ( nextChar != ch && nextChar != EOF )
    {
      --_curPos;
    }

  }

  public final class TokenParam
  {
    private final String _value;

    private TokenParam( @Nonnull final String value )
    {
      _value = value;
    }

    @Nonnull
    public String asString()
    {
      // Only asString URL-decodes; asBoolean and asLong compare or parse the raw value.
      return HistoryTokenParser.this._tokenUtil.decodeURL( _value );
    }

    public boolean asBoolean()
    {
      return AbstractTokenUtil.TRUE.equals( _value );
    }

    @CheckForNull
    public Long asLong()
    {
      // Any value other than DEFAULT_PARAM that is not a valid long makes Long.valueOf throw
      // NumberFormatException.
      return AbstractTokenUtil.DEFAULT_PARAM.equals( _value )
             ? null
             : Long.valueOf( _value );
    }
  }

  @CheckForNull
  public HistoryToken getToken()
  {
    return _historyToken;
  }

  @Nonnull
  public List<TokenParam> getParams()
  {
    return _params;
  }

  @CheckForNull
  public String getHash()
  {
    return _hash;
  }

  @Nonnull
  public TokenUtil.TokenIdAndParams resolveTypedParams( final String tokenTypes,
                                              @Nullable final Object[] defaultParams )
      throws TokenUtil.TokenParseException
  {
    // Each character of tokenTypes gives the type of one position: 'B', 'L' or 'S'. Example: "LS"
    // with parsed "5" and "a%20b" gives Long 5 and the decoded string. Extra parsed parameters are
    // only logged and dropped. Missing ones are taken by the same index from defaultParams, which
    // must then be at least as long as tokenTypes.
    final int definedParamCount = tokenTypes.length();
    final List<TokenParam> parsedParams = getParams();
    final int currentParamCount = parsedParams.size();

    if ( currentParamCount > definedParamCount )
    {
      _tokenUtil.logWarn( this, "Expected " + definedParamCount + " parameters, but got " + currentParamCount
          + " parameters. Ignoring additional parameter..." );
    }
    if ( defaultParams == null && definedParamCount > currentParamCount )
    {
      throw new TokenUtil.TokenParseException( "Only got " + currentParamCount + " parameters, but expected " + definedParamCount
          + " (and no default parameters exist)" );
    }
    final List<Object> params = new ArrayList<>( currentParamCount );
    for ( int i = 0; i < definedParamCount; i++ )
    {
      Object value;
      if ( i < currentParamCount )
      {
        final TokenParam tokenParam = parsedParams.get( i );
        switch ( tokenTypes.charAt( i ) )
        {
          case 'B':
            value = Boolean.valueOf( tokenParam.asBoolean() );
            break;

          case 'L':
            value = tokenParam.asLong();
            break;

          case 'S':
            value = tokenParam.asString();
            break;

          default:
            throw new TokenUtil.TokenParseException( "Unknown type identifier: " + tokenTypes.charAt( i ) );
        }
      }
      else if ( defaultParams != null )
      {
        value = defaultParams[ i ];
      }
      else
      {
        value = null;
      }
      params.add( value );
    }

    return new TokenUtil.TokenIdAndParams( _historyToken, params, _hash );

  }
}
