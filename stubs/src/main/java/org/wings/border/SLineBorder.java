// Stand-in for the wingS library (org.wings, a server-side Swing-like web UI toolkit that no
// registry serves): a solid line border.
package org.wings.border;

import java.awt.Color;

/** A solid line of the given color (black by default) and thickness in pixels. */
public class SLineBorder implements SBorder {
    private static final long serialVersionUID = 1L;

    private final Color _color;
    private final int _thickness;

    public SLineBorder(int thickness) {
        this(Color.BLACK, thickness);
    }

    public SLineBorder(Color color, int thickness) {
        _color = color;
        _thickness = thickness;
    }

    public Color getColor() {
        return _color;
    }

    public int getThickness() {
        return _thickness;
    }

    @Override
    public String getCssBorder() {
        return String.format("%dpx solid #%02x%02x%02x", _thickness, _color.getRed(), _color.getGreen(), _color.getBlue());
    }
}
