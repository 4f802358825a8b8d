package com.ellebex.superoperty.editor;

import java.awt.Font;

import org.wings.SFont;

/**
 * Fonts of the editing components: the size the list editors use, and a smaller one for wide
 * components.
 */
public final class FontConstants {
    public static final SFont WIDGET_FONT = new SFont("Sans-Serif", Font.PLAIN, 10);
    public static final SFont SMALL_WIDGET_FONT = new SFont("Sans-Serif", Font.PLAIN, 8);

    private FontConstants() {
    }
}
