package de.braretix.onx.common.shared.server.util;

import com.google.common.escape.UnicodeEscaper;

import org.jspecify.annotations.Nullable;

/**
 * Escaping for HTML. Very simple at the moment: only the html-relevant expressions are escaped.
 */
public class HTMLEscaper {
    
    private static final char[] QUOT = "&quot;".toCharArray();
    private static final char[] AMP = "&amp;".toCharArray();
    private static final char[] GT = "&gt;".toCharArray();
    private static final char[] LT = "&lt;".toCharArray();
    
    private static final UnicodeEscaper ESCAPER = new UnicodeEscaper() {
    
        @Override
        protected char[] escape(final int cp) {
            switch (cp) {
                case '"':
                    return QUOT;
                case '<':
                    return LT;
                case '>':
                    return GT;
                case '&':
                    return AMP;
                case '\'':
                case '/':
                    return escapeInternal(cp);
                default:
                    if (cp > 0x7F || cp < 0) {
                        return escapeInternal(cp);
                    } else {
                        // as we realy know that cp is namely a character,
                        // the cast is ok.
                        return new char[] {(char) cp};
                    }
            }
        }

        private char[] escapeInternal(final int cp) {
            return ("&#" + Integer.toUnsignedString(cp) + ";").toCharArray();
        }
    };


    /**
     * Escapes HTML. <code>null</code> maps to the empty string.
     */
    public static String escape(final @Nullable String s) {
        if (s == null) {
            return "";
        }
        return ESCAPER.escape(s);
    }
}
