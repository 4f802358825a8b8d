// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): a width and height given as CSS lengths.
package org.wings;

import java.io.Serializable;

/** Width and height as CSS lengths; a bare number means pixels. */
public class SDimension implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String _width;
    private final String _height;

    public SDimension(String width, String height) {
        _width = width;
        _height = height;
    }

    public String getWidth() {
        return _width;
    }

    public String getHeight() {
        return _height;
    }

    /** The width in whole pixels ("4", "4px"), or -1 if it is not given in pixels. */
    int getWidthInPixels() {
        return pixels(_width);
    }

    int getHeightInPixels() {
        return pixels(_height);
    }

    private static int pixels(String length) {
        if (length == null) {
            return -1;
        }
        String digits = length.trim();
        if (digits.endsWith("px")) {
            digits = digits.substring(0, digits.length() - 2).trim();
        }
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
