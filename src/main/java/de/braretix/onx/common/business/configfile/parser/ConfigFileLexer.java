package de.braretix.onx.common.business.configfile.parser;

import org.antlr.runtime.CharStream;
import org.antlr.runtime.Lexer;
import org.antlr.runtime.Token;

/**
 * Splits a config file into tokens for {@link ConfigFileParser}.
 * <p>
 * Words are letters, digits and underscores not starting with a digit. Strings are enclosed in
 * double quotes, a backslash escapes the next character. Numbers are decimals with an optional
 * sign and fraction. Comments run from {@code //} or {@code #} to the end of the line, or from
 * {@code /*} to the next {@code *}{@code /}; they and all white space go to the hidden channel.
 * A character the file format doesn't know becomes an {@link #INVALID} token, which the parser
 * reports with its position.
 */
public class ConfigFileLexer extends Lexer
{
	public static final int ID = 4;

	public static final int STRING = 5;

	public static final int NUMBER = 6;

	public static final int SEMI = 7;

	public static final int COMMA = 8;

	public static final int COLON = 9;

	public static final int ASSIGN = 10;

	public static final int LBRACE = 11;

	public static final int RBRACE = 12;

	public static final int LBRACKET = 13;

	public static final int RBRACKET = 14;

	public static final int LPAREN = 15;

	public static final int RPAREN = 16;

	public static final int SLASH = 17;

	public static final int STAR = 18;

	public static final int STARSTAR = 19;

	public static final int OR = 20;

	public static final int AND = 21;

	public static final int NOT = 22;

	public static final int WS = 23;

	public static final int COMMENT = 24;

	public static final int INVALID = 25;

	/**
	 * Display names, indexed by token type.
	 */
	static final String[] TOKEN_NAMES = new String[] {
		"<invalid>", "<EOR>", "<DOWN>", "<UP>",
		"word", "string", "number", "';'", "','", "':'", "'='", "'{'", "'}'", "'['", "']'", "'('", "')'",
		"'/'", "'*'", "'**'", "'|'", "'&'", "'!'", "white space", "comment", "unknown character"
	};

	public ConfigFileLexer(final CharStream input)
	{
		super(input);
	}

	@Override
	public String[] getTokenNames()
	{
		return TOKEN_NAMES;
	}

	@Override
	public String getGrammarFileName()
	{
		return "ConfigFile";
	}

	@Override
	public void mTokens()
	{
		final int c = input.LA(1);
		if (Character.isWhitespace(c))
		{
			while (input.LA(1) != CharStream.EOF && Character.isWhitespace(input.LA(1)))
			{
				input.consume();
			}
			hidden(WS);
		}
		else if (c == '#' || (c == '/' && input.LA(2) == '/'))
		{
			while (input.LA(1) != CharStream.EOF && input.LA(1) != '\n')
			{
				input.consume();
			}
			hidden(COMMENT);
		}
		else if (c == '/' && input.LA(2) == '*')
		{
			input.consume();
			input.consume();
			while (input.LA(1) != CharStream.EOF && !(input.LA(1) == '*' && input.LA(2) == '/'))
			{
				input.consume();
			}
			if (input.LA(1) == CharStream.EOF)
			{
				// An unterminated comment is reported by the parser.
				state.type = INVALID;
				return;
			}
			input.consume();
			input.consume();
			hidden(COMMENT);
		}
		else if (isWordStart(c))
		{
			while (isWordPart(input.LA(1)))
			{
				input.consume();
			}
			state.type = ID;
		}
		else if (c == '"')
		{
			string();
		}
		else if (Character.isDigit(c) || ((c == '-' || c == '+') && Character.isDigit(input.LA(2))))
		{
			number();
		}
		else
		{
			symbol(c);
		}
	}

	private void hidden(final int type)
	{
		state.type = type;
		state.channel = Token.HIDDEN_CHANNEL;
	}

	private static boolean isWordStart(final int c)
	{
		return c != CharStream.EOF && (Character.isLetter(c) || c == '_');
	}

	private static boolean isWordPart(final int c)
	{
		return c != CharStream.EOF && (Character.isLetterOrDigit(c) || c == '_');
	}

	private void string()
	{
		final StringBuilder value = new StringBuilder();
		input.consume();
		while (input.LA(1) != '"')
		{
			int c = input.LA(1);
			if (c == CharStream.EOF || c == '\n')
			{
				state.type = INVALID;
				return;
			}
			input.consume();
			if (c == '\\')
			{
				c = input.LA(1);
				if (c == CharStream.EOF)
				{
					state.type = INVALID;
					return;
				}
				input.consume();
				switch (c)
				{
					case 'n':
						c = '\n';
						break;
					case 't':
						c = '\t';
						break;
					case 'r':
						c = '\r';
						break;
					default:
						break;
				}
			}
			value.appendCodePoint(c);
		}
		input.consume();
		// The token text is the string without quotes and with escapes resolved.
		setText(value.toString());
		state.type = STRING;
	}

	private void number()
	{
		input.consume();
		while (Character.isDigit(input.LA(1)))
		{
			input.consume();
		}
		if (input.LA(1) == '.' && Character.isDigit(input.LA(2)))
		{
			input.consume();
			while (Character.isDigit(input.LA(1)))
			{
				input.consume();
			}
		}
		state.type = NUMBER;
	}

	private void symbol(final int c)
	{
		input.consume();
		switch (c)
		{
			case ';':
				state.type = SEMI;
				break;
			case ',':
				state.type = COMMA;
				break;
			case ':':
				state.type = COLON;
				break;
			case '=':
				state.type = ASSIGN;
				break;
			case '{':
				state.type = LBRACE;
				break;
			case '}':
				state.type = RBRACE;
				break;
			case '[':
				state.type = LBRACKET;
				break;
			case ']':
				state.type = RBRACKET;
				break;
			case '(':
				state.type = LPAREN;
				break;
			case ')':
				state.type = RPAREN;
				break;
			case '/':
				state.type = SLASH;
				break;
			case '*':
				if (input.LA(1) == '*')
				{
					input.consume();
					state.type = STARSTAR;
				}
				else
				{
					state.type = STAR;
				}
				break;
			case '|':
				state.type = OR;
				break;
			case '&':
				state.type = AND;
				break;
			case '!':
				state.type = NOT;
				break;
			default:
				state.type = INVALID;
				break;
		}
	}
}
