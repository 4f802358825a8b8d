package de.braretix.onx.common.shared.server.util;

import com.google.common.escape.UnicodeEscaper;

import javax.annotation.Nonnull;

/**
 * Output is pure US-ASCII: markup characters become entities and everything above 0x7F becomes a
 * decimal reference.
 */
public class HTMLEscaper {

    private static final char[] QUOT = "&quot;".toCharArray();
    private static final char[] AMP = "&amp;".toCharArray();
    private static final char[] GT = "&gt;".toCharArray();
    private static final char[] LT = "&lt;".toCharArray();

    private static final UnicodeEscaper ESCAPER = new UnicodeEscaper() {
        @Override
        protected char[] escape(int c) {
            switch (c) {
            case '"': return QUOT;
            case '&': return AMP;
            // Apostrophe and slash become numeric references, &#39; and &#47;.
            case '\'':
            case '/': return escapeInternal(c);
            case '<': return LT;
            case '>': return GT;
            default: {
                // UnicodeEscaper hands over whole code points, so é (233) becomes &#233;, and a
                // supplementary character becomes a single reference.
                if (c > 0x7F || c < 0) {
                    // chars outside of US-ASCII will be escaped
                    return escapeInternal(c);
                }
                return new char[] {(char) c};
            }
            }
        }

        @Nonnull
        private char[] escapeInternal(int c) {
            return ("&#" + Integer.toUnsignedString(c) + ";").toCharArray();
        }
    };

    @Nonnull
    public static String escape(@Nonnull String s) {
        return ESCAPER.escape(s);
    }

}
