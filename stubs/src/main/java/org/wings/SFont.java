// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): a font, rendered as inline CSS.
package org.wings;

import java.awt.Font;
import java.io.Serializable;

/**
 * Face, style ({@link Font#PLAIN}, {@link Font#BOLD}, {@link Font#ITALIC}, combinable) and size in
 * points. A null face or a size below 1 leaves that part to the browser.
 */
public class SFont implements Serializable {
    private static final long serialVersionUID = 1L;

    private String _face;
    private int _style;
    private int _size;

    public SFont() {
        this(null, Font.PLAIN, -1);
    }

    public SFont(String face, int style, int size) {
        _face = face;
        _style = style;
        _size = size;
    }

    public String getFace() {
        return _face;
    }

    public void setFace(String face) {
        _face = face;
    }

    public int getStyle() {
        return _style;
    }

    public void setStyle(int style) {
        _style = style;
    }

    public int getSize() {
        return _size;
    }

    public void setSize(int size) {
        _size = size;
    }

    String toCss() {
        StringBuilder s = new StringBuilder();
        if (_face != null) {
            s.append("font-family:").append(_face).append(';');
        }
        if ((_style & Font.BOLD) != 0) {
            s.append("font-weight:bold;");
        }
        if ((_style & Font.ITALIC) != 0) {
            s.append("font-style:italic;");
        }
        if (_size > 0) {
            s.append("font-size:").append(_size).append("pt;");
        }
        return s.toString();
    }
}
