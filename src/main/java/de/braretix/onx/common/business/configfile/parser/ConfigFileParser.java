/*
 * A hand-written recursive-descent parser that turns the token stream from ConfigFileLexer into
 * configuration objects and hands them to a ConfFileNode. config loops over statement, which picks
 * a branch from the first word and sometimes the second token, then builds a ConfPersonRole,
 * ConfAction, ConfigurationFor or similar object and adds it to the node. The helpers for paths,
 * options, component positions, boolean expressions and JSON-like values all consume tokens
 * through match, accept and acceptWord. Keywords are plain ID tokens compared by their text. The
 * first mismatch throws a ConfigFileSyntaxException that carries the current stream position, and
 * nothing catches it here, so parsing stops at the first error.
 */
package de.braretix.onx.common.business.configfile.parser;

import de.braretix.onx.common.business.configfile.ConfFilePosition;
import de.braretix.onx.common.business.configfile.ConfJsonNode;
import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.common.business.configfile.nodes.BooleanNode;
import de.braretix.onx.common.business.configfile.nodes.ListNode;
import de.braretix.onx.common.business.configfile.nodes.MapNode;
import de.braretix.onx.common.business.configfile.nodes.NullNode;
import de.braretix.onx.common.business.configfile.nodes.NumberNode;
import de.braretix.onx.common.business.configfile.nodes.StringNode;
import de.braretix.onx.common.shared.model.component.ComponentTypes;
import de.braretix.onx.container.shared.model.ComponentPosition;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.antlr.runtime.IntStream;
import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.Token;
import org.antlr.runtime.TokenStream;

/**
 * Reads the statements of a config file and adds them to a {@link ConfFileNode}.
 *
 * <pre>
 * config        : statement* EOF
 * statement     : 'include' STRING ';'
 *               | 'role' WORD 'hidden'? ';'
 *               | 'entitytypes' WORD (',' WORD)* ';'
 *               | WORD 'is' WORD (',' WORD)* ';'
 *               | 'action' path '=' expr ';'
 *               | 'options' path '{' (option (',' option)*)? '}' ';'?
 *               | 'configuration' path '{' (key ':' value (','? key ':' value)*)? '}' ';'?
 *               | 'components' path '{' (position ';')* '}' ';'?
 * path          : element ('/' element)*
 * element       : (WORD | '*' | '**') ('[' expr ']')?
 * option        : ('default' | 'forced' | 'hidden')? WORD ('=' expr)?
 * position      : WORD ':' component (',' component)*
 * component     : 'defaultvisible'? WORD ('(' (WORD | STRING) ')')?
 * expr          : and (('|' | 'or') and)*
 * and           : not (('&amp;' | 'and') not)*
 * not           : ('!' | 'not') not | '(' expr ')' | 'TRUE' | 'FALSE' | WORD ('(' (WORD | STRING) ')')?
 * key           : WORD | STRING
 * value         : STRING | NUMBER | 'true' | 'false' | 'null' | WORD
 *               | '[' (value (',' value)*)? ']' | '{' (key ':' value (',' key ':' value)*)? '}'
 * </pre>
 *
 * A bare word as value stands for the string of that word, so enum constants need no quotes.
 */
public class ConfigFileParser extends Parser
{
	private static final String INCLUDE = "include";

	private static final String ROLE = "role";

	private static final String HIDDEN = "hidden";

	private static final String ENTITY_TYPES = "entitytypes";

	private static final String IS = "is";

	private static final String ACTION = "action";

	private static final String OPTIONS = "options";

	private static final String CONFIGURATION = "configuration";

	private static final String COMPONENTS = "components";

	private static final String DEFAULT_VISIBLE = "defaultvisible";

	/**
	 * A syntax error with the position and a readable message.
	 */
	public static class ConfigFileSyntaxException extends RecognitionException
	{
		private static final long serialVersionUID = 1L;

		private final String _message;

		public ConfigFileSyntaxException(@Nonnull final IntStream input, @Nonnull final String message)
		{
			super(input);
			final String source = input.getSourceName();
			// line and charPositionInLine are filled by the superclass constructor from the
			// stream's current token, giving messages such as "a.conf 3:7 ';' expected, but found
			// 'x'", or "3:7 ..." without a source name.
			_message = (source != null ? source + " " : "") + line + ":" + charPositionInLine + " " + message;
		}

		@Override
		public String getMessage()
		{
			return _message;
		}
	}

	public ConfigFileParser(final TokenStream input)
	{
		super(input);
	}

	@Override
	public String[] getTokenNames()
	{
		// Shares the lexer's table so that match can name expected tokens readably, for example
		// type 7 as "';'".
		return ConfigFileLexer.TOKEN_NAMES;
	}

	@Override
	public String getGrammarFileName()
	{
		return "ConfigFile";
	}

	/**
	 * Parses the whole input and adds every statement to the given node, in file order.
	 */
	public void config(@Nonnull final ConfFileNode c) throws RecognitionException
	{
		// Every branch of statement consumes at least its first token or throws, so this loop
		// always advances.
		while (input.LA(1) != Token.EOF)
		{
			statement(c);
		}
	}

	private void statement(final ConfFileNode c) throws RecognitionException
	{
		final Token first = input.LT(1);
		// Captured before anything is consumed, so each statement is located at its first word.
		final ConfFilePosition pos = position(first);
		if (first.getType() != ConfigFileLexer.ID)
		{
			throw error("statement expected, but found " + describe(first));
		}
		final String keyword = first.getText();
		// The keyword branches come before the generic "is" branch and need a suitable second
		// token. "role is;" therefore declares a role named "is", while "include x;" with no
		// string falls through to "unknown statement".
		if (INCLUDE.equals(keyword) && input.LA(2) == ConfigFileLexer.STRING)
		{
			input.consume();
			final String fileName = match(ConfigFileLexer.STRING).getText();
			match(ConfigFileLexer.SEMI);
			ConfFileUtil.include(fileName, c, pos);
		}
		else if (ROLE.equals(keyword) && input.LA(2) == ConfigFileLexer.ID)
		{
			input.consume();
			final String role = match(ConfigFileLexer.ID).getText();
			final boolean hidden = acceptWord(HIDDEN);
			match(ConfigFileLexer.SEMI);
			c.addPersonRole(new ConfPersonRole(pos, role, hidden));
		}
		else if (ENTITY_TYPES.equals(keyword) && input.LA(2) == ConfigFileLexer.ID)
		{
			input.consume();
			do
			{
				final Token type = match(ConfigFileLexer.ID);
				c.addEntityType(new ConfEntityType(position(type), type.getText()));
			}
			while (accept(ConfigFileLexer.COMMA));
			match(ConfigFileLexer.SEMI);
		}
		else if (input.LA(2) == ConfigFileLexer.ID && IS.equals(input.LT(2).getText()))
		{
			input.consume();
			input.consume();
			final ConfAuthHierarchy hierarchy = new ConfAuthHierarchy(pos, keyword);
			do
			{
				hierarchy.getIs().add(match(ConfigFileLexer.ID).getText());
			}
			while (accept(ConfigFileLexer.COMMA));
			match(ConfigFileLexer.SEMI);
			hierarchy.addTo(c);
		}
		else if (ACTION.equals(keyword))
		{
			input.consume();
			final List<ConfPathElement> path = path();
			match(ConfigFileLexer.ASSIGN);
			final BoolExpr expr = expr();
			match(ConfigFileLexer.SEMI);
			new ConfAction(pos, path, expr).addTo(c);
		}
		else if (OPTIONS.equals(keyword))
		{
			input.consume();
			final List<ConfPathElement> path = path();
			match(ConfigFileLexer.LBRACE);
			final List<ConfOption> options = new ArrayList<>();
			// Braces may be empty. Otherwise options are separated by commas, and a trailing comma
			// fails because option then finds '}' where a name is needed.
			if (input.LA(1) != ConfigFileLexer.RBRACE)
			{
				do
				{
					options.add(option());
				}
				while (accept(ConfigFileLexer.COMMA));
			}
			match(ConfigFileLexer.RBRACE);
			// The closing semicolon is optional after a braced block.
			accept(ConfigFileLexer.SEMI);
			new ConfOptionsFor(pos, path, options).addTo(c);
		}
		else if (CONFIGURATION.equals(keyword))
		{
			input.consume();
			final ConfigurationFor configuration = new ConfigurationFor(pos, path());
			match(ConfigFileLexer.LBRACE);
			// Commas between entries are optional and a trailing comma is allowed, so "{ a: 1 b:
			// 2, }" is accepted. At end of file, key throws "key expected, but found end of file".
			while (input.LA(1) != ConfigFileLexer.RBRACE)
			{
				final Token key = key();
				match(ConfigFileLexer.COLON);
				configuration.addOption(key.getText(), value(), position(key));
				accept(ConfigFileLexer.COMMA);
			}
			match(ConfigFileLexer.RBRACE);
			accept(ConfigFileLexer.SEMI);
			configuration.addTo(c);
		}
		else if (COMPONENTS.equals(keyword))
		{
			input.consume();
			final ConfComponentPosList positions = new ConfComponentPosList(pos, path());
			match(ConfigFileLexer.LBRACE);
			// Each componentPos call consumes its own terminating semicolon, and the loop runs
			// until '}'.
			while (input.LA(1) != ConfigFileLexer.RBRACE)
			{
				positions.addComponentPos(componentPos());
			}
			match(ConfigFileLexer.RBRACE);
			accept(ConfigFileLexer.SEMI);
			positions.addTo(c);
		}
		else
		{
			throw error("unknown statement '" + keyword + "'");
		}
	}

	private List<ConfPathElement> path() throws RecognitionException
	{
		final List<ConfPathElement> path = new ArrayList<>();
		do
		{
			final Token word = input.LT(1);
			switch (word.getType())
			{
				case ConfigFileLexer.ID:
				case ConfigFileLexer.STAR:
				case ConfigFileLexer.STARSTAR:
					input.consume();
					break;
				default:
					throw error("path element expected, but found " + describe(word));
			}
			BoolExpr condition = null;
			if (accept(ConfigFileLexer.LBRACKET))
			{
				condition = expr();
				match(ConfigFileLexer.RBRACKET);
			}
			// The element text is the token text itself, so a wildcard element is stored as "*" or
			// "**".
			path.add(new ConfPathElement(position(word), word.getText(), condition));
		}
		while (accept(ConfigFileLexer.SLASH));
		return path;
	}

	private ConfOption option() throws RecognitionException
	{
		final ConfFilePosition pos = position(input.LT(1));
		ConfOptionModifier modifier = ConfOptionModifier.NONE;
		// A modifier word is only taken as such when a name follows it.
		if (input.LA(1) == ConfigFileLexer.ID && input.LA(2) == ConfigFileLexer.ID)
		{
			final String word = input.LT(1).getText();
			if ("default".equals(word))
			{
				modifier = ConfOptionModifier.DEFAULT;
			}
			else if ("forced".equals(word))
			{
				modifier = ConfOptionModifier.FORCED;
			}
			else if (HIDDEN.equals(word))
			{
				modifier = ConfOptionModifier.HIDDEN;
			}
			else
			{
				throw error("option modifier expected, but found '" + word + "'");
			}
			input.consume();
		}
		final Token name = match(ConfigFileLexer.ID);
		final BoolExpr expr = accept(ConfigFileLexer.ASSIGN)
			? expr()
			: BoolExpr.var(position(name), name.getText());
		return new ConfOption(pos, modifier, name.getText(), expr);
	}

	private ConfComponentPos componentPos() throws RecognitionException
	{
		final Token positionName = match(ConfigFileLexer.ID);
		final ComponentPosition componentPosition;
		try
		{
			componentPosition = ComponentPosition.valueOf(positionName.getText());
		}
		catch (final IllegalArgumentException e)
		{
			// The ID has already been consumed, so the reported position is that of the token
			// following the position name.
			throw error("unknown component position '" + positionName.getText() + "'");
		}
		match(ConfigFileLexer.COLON);
		final List<ConfComponentType> components = new ArrayList<>();
		do
		{
			final ConfFilePosition pos = position(input.LT(1));
			boolean defaultVisible = false;
			// The word is taken as a modifier only when another word follows. "defaultvisible"
			// alone, or followed by '(', is read as the component name.
			if (input.LA(2) == ConfigFileLexer.ID && DEFAULT_VISIBLE.equals(input.LT(1).getText()))
			{
				input.consume();
				defaultVisible = true;
			}
			final String name = match(ConfigFileLexer.ID).getText();
			final String param = accept(ConfigFileLexer.LPAREN) ? parameter() : null;
			try
			{
				components.add(new ConfComponentType(pos, defaultVisible, ComponentTypes.valueOf(name, param)));
			}
			catch (final IllegalArgumentException e)
			{
				// The message from ComponentTypes.valueOf is reused as it stands for the syntax
				// error.
				throw error(e.getMessage());
			}
		}
		while (accept(ConfigFileLexer.COMMA));
		match(ConfigFileLexer.SEMI);
		// The result is located at the position name, while each component is located at its own
		// first token.
		return new ConfComponentPos(position(positionName), componentPosition, components);
	}

	/**
	 * Called after '(' has been consumed. It accepts exactly one word or string and the closing
	 * ')'. A string's text is already unquoted by the lexer.
	 */
	private String parameter() throws RecognitionException
	{
		final Token param = input.LT(1);
		if (param.getType() != ConfigFileLexer.ID && param.getType() != ConfigFileLexer.STRING)
		{
			throw error("parameter expected, but found " + describe(param));
		}
		input.consume();
		match(ConfigFileLexer.RPAREN);
		return param.getText();
	}

	/**
	 * Precedence rises from or to and to not, so "a | b & !c" becomes or(a, and(b, not(c))).
	 * Chains are flattened, so "a|b|c" is one or with three terms. A single term is returned
	 * unwrapped.
	 */
	private BoolExpr expr() throws RecognitionException
	{
		final ConfFilePosition pos = position(input.LT(1));
		final List<BoolExpr> terms = new ArrayList<>();
		terms.add(andExpr());
		while (accept(ConfigFileLexer.OR) || acceptWord("or"))
		{
			terms.add(andExpr());
		}
		return terms.size() == 1 ? terms.get(0) : BoolExpr.or(pos, terms);
	}

	private BoolExpr andExpr() throws RecognitionException
	{
		final ConfFilePosition pos = position(input.LT(1));
		final List<BoolExpr> factors = new ArrayList<>();
		factors.add(notExpr());
		while (accept(ConfigFileLexer.AND) || acceptWord("and"))
		{
			factors.add(notExpr());
		}
		return factors.size() == 1 ? factors.get(0) : BoolExpr.and(pos, factors);
	}

	private BoolExpr notExpr() throws RecognitionException
	{
		final Token t = input.LT(1);
		final ConfFilePosition pos = position(t);
		if (accept(ConfigFileLexer.NOT) || acceptWord("not"))
		{
			// Recursive, so "!!a" gives not(not(a)). The node is located at the operator.
			return BoolExpr.not(pos, notExpr());
		}
		if (accept(ConfigFileLexer.LPAREN))
		{
			final BoolExpr inner = expr();
			match(ConfigFileLexer.RPAREN);
			// Parentheses create no node of their own. They only group the inner expression.
			return inner;
		}
		final Token name = match(ConfigFileLexer.ID);
		// Only the upper-case words are constants here. A lower-case "true" becomes a variable of
		// that name, unlike in value, which accepts both cases.
		if ("TRUE".equals(name.getText()))
		{
			return BoolExpr.trueConst(pos);
		}
		if ("FALSE".equals(name.getText()))
		{
			return BoolExpr.falseConst(pos);
		}
		final String param = accept(ConfigFileLexer.LPAREN) ? parameter() : null;
		return BoolExpr.var(pos, name.getText(), param);
	}

	private Token key() throws RecognitionException
	{
		final Token key = input.LT(1);
		if (key.getType() != ConfigFileLexer.ID && key.getType() != ConfigFileLexer.STRING)
		{
			throw error("key expected, but found " + describe(key));
		}
		input.consume();
		return key;
	}

	/**
	 * A bare word that is not one of the listed literals becomes a string. "mode: fast" stores the
	 * string "fast". A number keeps its raw text, such as "-1.5".
	 */
	private ConfJsonNode value() throws RecognitionException
	{
		final Token t = input.LT(1);
		final ConfFilePosition pos = position(t);
		switch (t.getType())
		{
			case ConfigFileLexer.STRING:
				input.consume();
				return new StringNode(pos, t.getText());
			case ConfigFileLexer.NUMBER:
				input.consume();
				return new NumberNode(pos, t.getText());
			case ConfigFileLexer.ID:
				input.consume();
				switch (t.getText())
				{
					case "true":
					case "TRUE":
						return new BooleanNode(pos, true);
					case "false":
					case "FALSE":
						return new BooleanNode(pos, false);
					case "null":
						return new NullNode(pos);
					default:
						return new StringNode(pos, t.getText());
				}
			case ConfigFileLexer.LBRACKET:
			{
				input.consume();
				final ListNode list = new ListNode(pos);
				if (input.LA(1) != ConfigFileLexer.RBRACKET)
				{
					// Recursive for nested values. "[]" is allowed, but a trailing comma is not,
					// because value then meets ']' and throws.
					do
					{
						list.add(value());
					}
					while (accept(ConfigFileLexer.COMMA));
				}
				match(ConfigFileLexer.RBRACKET);
				return list;
			}
			case ConfigFileLexer.LBRACE:
			{
				input.consume();
				final MapNode map = new MapNode(pos);
				if (input.LA(1) != ConfigFileLexer.RBRACE)
				{
					do
					{
						final Token key = key();
						match(ConfigFileLexer.COLON);
						// Keys become string nodes whether they were written as a word or as a
						// quoted string.
						map.put(new StringNode(position(key), key.getText()), value());
					}
					while (accept(ConfigFileLexer.COMMA));
				}
				match(ConfigFileLexer.RBRACE);
				return map;
			}
			default:
				throw error("value expected, but found " + describe(t));
		}
	}

	/**
	 * Consumes only on success. On failure the stream is left at the offending token for the error
	 * position.
	 */
	private Token match(final int tokenType) throws RecognitionException
	{
		final Token t = input.LT(1);
		if (t.getType() != tokenType)
		{
			throw error(ConfigFileLexer.TOKEN_NAMES[tokenType] + " expected, but found " + describe(t));
		}
		input.consume();
		return t;
	}

	/**
	 * Used for optional tokens and never throws. The caller's loop or branch decides from the
	 * returned flag.
	 */
	private boolean accept(final int tokenType)
	{
		if (input.LA(1) == tokenType)
		{
			input.consume();
			return true;
		}
		return false;
	}

	private boolean acceptWord(final String word)
	{
		// Keyword comparison is case-sensitive, so "Or" or "AND" is not an operator and is parsed
		// as a name.
		if (input.LA(1) == ConfigFileLexer.ID && word.equals(input.LT(1).getText()))
		{
			input.consume();
			return true;
		}
		return false;
	}

	/**
	 * Returns rather than throws, so call sites write "throw error(...)" and the compiler sees
	 * that the branch ends.
	 */
	private RecognitionException error(final String message)
	{
		return new ConfigFileSyntaxException(input, message);
	}

	@Nonnull
	private static String describe(@Nullable final Token t)
	{
		// A null token or end of input reads as "end of file". Any other token is quoted by its
		// text.
		if (t == null || t.getType() == Token.EOF)
		{
			return "end of file";
		}
		return "'" + t.getText() + "'";
	}

	@Nullable
	private static ConfFilePosition position(@Nullable final Token t)
	{
		// Yields no position for end of input or for a token without an input stream, so callers
		// may store null positions.
		return t == null || t.getType() == Token.EOF || t.getInputStream() == null ? null : new ConfFilePosition(t);
	}
}
