package de.braretix.onx.common.shared.server.util;

import com.google.common.collect.Lists;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Queue;

import javax.annotation.Nonnull;

/**
 * {@link InputStreamReader} passes newline characters through unchanged, but
 * each OS has it's own line ending.
 * 
 * <p>
 * This class reads an InputStream and replaces the actual newline characters by
 * the local ones. Control char CR is consumed and replaced by the new line
 * char(s).
 */
public final class NewlineCorrectingReader extends Reader {

    /**
     * Name of the system property holding the local line ending; it is read once per instance at
     * construction.
     */
    static final String LINE_SEPARATOR = "line.separator";

    /**
     * Pending chars. A separator can span several chars, such as CR LF, which are then returned by
     * successive read() calls.
     */
    private final Queue<Integer> _next = Lists.newLinkedList();
    private final String _lineSeparator = System.getProperty(LINE_SEPARATOR);
    private final InputStreamReader _in;

    /**
     * Creates a new NewlineCorrectingReader that uses the named charset.
     * 
     * @param in
     *            An InputStream
     * @param charsetName
     *            The name of a supported {@link java.nio.charset.Charset
     *            charset}
     * @throws UnsupportedEncodingException
     *             If the named charset is not supported
     */
    public NewlineCorrectingReader(@Nonnull InputStream in, @Nonnull String charsetName) throws UnsupportedEncodingException {
        _in = new InputStreamReader(new BufferedInputStream(in), charsetName);
    }

    /**
     * Creates a new NewlineCorrectingReader that uses the given charset.
     * 
     * @param in
     *            An InputStream
     * @param charset
     *            A {@link java.nio.charset.Charset charset}
     */
    public NewlineCorrectingReader(@Nonnull InputStream in, @Nonnull Charset charset) {
        _in = new InputStreamReader(new BufferedInputStream(in), charset);
    }

    @Override
    public int read() throws IOException {
        Integer poll = _next.poll();
        if (poll != null) {
            return poll;
        }
        // End of stream (-1) takes the else branch and is queued like any char, so read returns -1
        // as usual.
        int result = _in.read();
        if (result == '\n') {
            // lonely LF
            addLineSeparator();
        } else {
            // replace each CR and swallow a directly following LF
            while (result == '\r') {
                // Each CR yields its own separator, so CR CR LF gives two separators. Only an LF
                // directly after the last CR is dropped.
                addLineSeparator();
                result = _in.read();
            }
            // After a trailing CR, -1 is queued behind the separator, so end of stream is reported
            // on the next read.
            if (result != '\n') {
                _next.add(result);
            }
        }

        // The queue is never empty here: either a separator or the char just read was added.
        return _next.poll();
    }

    private void addLineSeparator() {
        _lineSeparator.chars().forEach(_next::add);
    }

    @Override
    public int read(char[] cbuf, int off, int len) throws IOException {
        // idiomatic implementation:
        for (int i = 0; i < len; i++) {
            int result = read();
            if (result < 0) {
                // Returns the count read so far, or -1 only when nothing was read. The buffer is
                // filled char by char until len or end of stream, so this may block longer than
                // one underlying read.
                return i <= 0 ? result : i;
            }
            cbuf[off + i] = (char) result;
        }
        return len;
    }

    @Override
    public void close() throws IOException {
        _in.close();
    }
}
