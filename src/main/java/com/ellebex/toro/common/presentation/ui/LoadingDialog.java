package com.ellebex.toro.common.presentation.ui;

import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.PopupPanel;

import de.braretix.onx.common.presentation.client.ui.WaitSpinner;

/**
 * A modal popup with a wait spinner that blocks the page until it is hidden again.
 */
public class LoadingDialog extends PopupPanel {

    public LoadingDialog() {
        super(false, true);
        setGlassEnabled(true);
        setGlassStyleName("loading-dialog-glass");
        setStyleName("loading-dialog");
        setWidget(new WaitSpinner(IconSize.LARGE));
    }

    /**
     * Shows the dialog in the middle of the visible part of the window.
     */
    @Override
    public void show() {
        // PopupPanel.center() calls show() itself, so the position is computed here instead.
        super.show();
        final int left = Math.max(0, (Window.getClientWidth() - getOffsetWidth()) / 2) + Window.getScrollLeft();
        final int top = Math.max(0, (Window.getClientHeight() - getOffsetHeight()) / 2) + Window.getScrollTop();
        setPopupPosition(left, top);
    }
}
