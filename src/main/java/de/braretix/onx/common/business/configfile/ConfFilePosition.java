package de.braretix.onx.common.business.configfile;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.antlr.runtime.Token;

/**
 * This class indicates a position in the onx.conf file.
 *
 * @see ConfNode
 */
public class ConfFilePosition {

	private final String _fileName;

	private final int _line;

	private final int _charInLine;

	/**
	 * Creates a new instance of {@link ConfFilePosition}.
	 *
	 * @param fileName
	 *        the file name.
	 * @param line
	 *        the line.
	 * @param charInLine
	 *        the char in line.
	 */
	public ConfFilePosition(final String fileName, final int line, final int charInLine) {
		super();
		_fileName = fileName;
		_line = line;
		_charInLine = charInLine;
	}

	/**
	 * Creates a new instance of {@link ConfFilePosition}.
	 *
	 * @param token
	 *        ANTLR parsed token.
	 */
	public ConfFilePosition(final Token token) {
		// Takes ANTLR's 1-based line and 0-based character position unchanged, so the first
		// character of a file is at line 1, character 0.
		this(token.getInputStream().getSourceName(), token.getLine(), token.getCharPositionInLine());
	}

	/**
	 * The file name.
	 *
	 */
	public String getFileName() {
		return _fileName;
	}

	/**
	 * The line number.
	 *
	 */
	public int getLine() {
		return _line;
	}

	/**
	 * The position in the line.
	 *
	 */
	public int getCharInLine() {
		return _charInLine;
	}

	@Override
	public String toString() {
		// Format is "file line:char", e.g. "onx.conf 12:4"; a null file name prints as "null".
		return _fileName + " " + _line + ":" + _charInLine;
	}

	/**
	 * Returns an empty string or the given position in human readable form.
	 *
	 * @param pos
	 * 		the position or {@code null}.
	 * @return "" if {@code pos} is {@code null} and otherwise the result of {@link #toString()}.
	 */
	@Nonnull
	public static String toString(@Nullable final ConfFilePosition pos) {
		// Null-safe variant for nodes without a position; the empty string lets messages append
		// the result unconditionally.
		return (pos == null) ? "" : pos.toString();
	}

}
