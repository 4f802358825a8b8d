/*
 * Reads semicolon-separated lines whose fields must each be wrapped in double quotes, yielding one
 * CSVLine per text line with its 1-based number. CSVLineIterator reads lazily with one line of
 * lookahead. Each line is trimmed, split on semicolons with any surrounding whitespace, and then
 * unquoted through a lazy view, so quoting errors appear only when fields are read. A stream
 * source gives a single-pass iterator, while a string source gives an Iterable that starts a new
 * reader for each iteration.
 */
package de.braretix.onx.util.server;

import com.google.common.base.Charsets;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/** Simple CSV parser */
public class CSVParser {

	private static final Function<String, List<String>> SPLIT_FUNCTION = new Function<String, List<String>>() {
		@Override
		public List<String> apply(final String input) {
			if (input == null) {
				return null;
			}
			// String.split drops trailing empty fields, so "a";; yields one field. A leading
			// semicolon yields an empty first field, which later fails unquoting.
			List<String> list = Arrays.asList(input.split("\\s*;\\s*"));
			// A blank line splits into a single empty string; it is turned into no fields so that
			// isEmpty reports it as empty.
			if (list.size() == 1 && list.get(0).isEmpty()) {
				return Collections.emptyList();
			} else {
				return list;
			}
		}
	};

	private static final Function<String, String> UNQUOTE_FUNCTION = new Function<String, String>() {
		@Override
		public String apply(final String input) {
			if (input == null) {
				return null;
			}
			if (input.startsWith("\"") && input.endsWith("\"")) {
				String unwrap = input.substring(1, input.length() - 1);
				// Escaped quotes inside are restored: the raw field "say \"hi\"" becomes say "hi".
				return unwrap.replaceAll("\\\\\"", "\"");
			} else {
				throw new IllegalArgumentException("Field not properly quoted: " + input);
			}
		}
	};

	/**
	 * Reads from an input stream
	 *
	 * @param input
	 *            the input stream with the text data
	 */
	public static Iterator<CSVLine> read(final InputStream input) {
		return new CSVLineIterator(input);
	}

	/**
	 * Reads from a string
	 *
	 * @param input
	 *            the text data as a single string
	 */
	public static Iterable<CSVLine> read(final String input) {
		return new CSVIterable(input);
	}

	/** A line of a CSV file */
	public static interface CSVLine {
		/** @return the line number of this line (starting at 1) */
		int getLineNumber();

		/** @return the fields contained in the line */
		List<String> fields();

		/** @return <code>true</code> if the line contains no fields (or only empty fields) */
		boolean isEmpty();
	}

	static class CSVIterable implements Iterable<CSVLine> {
		private final String _input;

		CSVIterable(final String input) {
			_input = input;
		}

		@Override
		public Iterator<CSVLine> iterator() {
			return new CSVLineIterator(new StringReader(_input));
		}
	}

	static class CSVLineIterator implements Iterator<CSVLine> {
		private final BufferedReader _bufferedReader;
		private int _nextLineNr = 1;
		private boolean _eof = false;
		private String _nextLine;

		CSVLineIterator(final Reader input) {
			_bufferedReader = new BufferedReader(input);
		}

		CSVLineIterator(final InputStream input) {
			_bufferedReader = new BufferedReader(new InputStreamReader(input, Charsets.UTF_8));
		}

		private String getNextLine() {
			// Reads only when nothing is buffered and the end was not reached, so repeated hasNext
			// calls do not consume lines.
			if (!_eof && _nextLine == null) {
				try {
					_nextLine = _bufferedReader.readLine();
					if (_nextLine == null) {
						_eof = true;
					}
				} catch (IOException e) {
					// An IOException ends iteration and is passed to the caller as an unchecked exception.
					_eof = true;
					throw new UncheckedIOException(e);
				}
			}
			return _nextLine;
		}

		@Override
		public boolean hasNext() {
			return getNextLine() != null;
		}

		@Override
		public CSVLine next() {
			String currentLine = getNextLine();
			if (currentLine == null) {
				throw new NoSuchElementException();
			}
			// Clearing the buffer lets the following call read the next line. The line number
			// counts every line, blank ones included.
			_nextLine = null;
			int currentLineNr = _nextLineNr++;
			List<String> fields = SPLIT_FUNCTION.apply(currentLine.trim());
			// Lists.transform returns a view, so UNQUOTE_FUNCTION runs on each field access. An
			// improperly quoted field therefore throws IllegalArgumentException from fields().get
			// or isEmpty, not from next.
			List<String> strippedFields = Lists.transform(fields, UNQUOTE_FUNCTION);
			return new CSVLineImpl(currentLineNr, strippedFields);
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException("read only");
		}
	}

	static class CSVLineImpl implements CSVLine {
		private final int _line;
		private final List<String> _fields;

		public CSVLineImpl(final int line, final List<String> fields) {
			_line = line;
			_fields = fields;
		}

		@Override
		public int getLineNumber() {
			return _line;
		}

		@Override
		public List<String> fields() {
			return _fields;
		}

		@Override
		public String toString() {
			return _line + ":" + _fields;
		}

		@Override
		public boolean isEmpty() {
			// Example: the line "";"" unquotes to two empty strings and counts as empty.
			return _fields == null || Iterables.all(_fields, s -> s == null || s.isEmpty());
		}

	}
}
