package de.braretix.onx.common.presentation.client.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.InsertPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Helper Methods for DOM Manipulations.
 *
 */
@ParametersAreNonnullByDefault
public class DOMHelper {
    /**
     * visibility:hidden keeps layout, so widths are real, whereas display:none would measure 0.
     * Absolute positioning at -1000px keeps the panel off-screen and out of the page flow.
     * inline-block lets the width follow the content instead of stretching to the parent.
     */
    private static final String MEASURE_PANEL_STYLING = "visibility:hidden;position:absolute;top:-1000px;height: 100px;display:inline-block;";

    /**
     * Removes JQuery Handlers & Data from DOM to suppress JQuery memory leak warnings.
     */
    public static native void removeJQueryHandlers(final Element element) /*-{
                    try {
                      $wnd.jQuery(element).off();
                      $wnd.jQuery(element).removeData();
                    }catch(err) {}
    }-*/;

    /**
     * Returns the rendered width of the widget.<p>
     * If the widget is not yet attached or has a width of 0, a clone of its element
     * is measured inside a hidden panel attached to the root panel instead.
     * This is used to estimate the start width of for a horizontal panel with attached
     * but non-rendered children.
     *
     * @param widget Widget that should be sized. Must not be null.
     * @return Width.
     */
    public static int computeOrEstimateWidth(final Widget widget) {
        int width = widget.getElement().getOffsetWidth();
        // A detached or unrendered element reports an offset width of 0, so that case also takes
        // the fallback.
        if (!widget.isAttached() || width == 0) {
            final FlowPanel measurePanel = new FlowPanel();
            measurePanel.getElement().setAttribute("style", MEASURE_PANEL_STYLING);
            // The panel is attached before measuring, because a detached clone would also report
            // 0.
            RootPanel.get().add(measurePanel);
            // A deep clone is measured, so the widget itself stays where it is.
            final Element clone = DOM.clone(widget.getElement(), true);
            measurePanel.getElement().appendChild(clone);
            width = clone.getOffsetWidth();
            measurePanel.removeFromParent();
        }
        return width;
    }

    /**
     * Returns the rendered width of the widget.
     *
     * <p>
     * If the widget is not yet attached or has a width of 0, the parent context widget is
     * added to a hidden panel attached to the root panel and the widget is measured there.<br>
     * This is used to estimate the start width for a horizontal panel with attached
     * but non-rendered children.
     *
     * @param widgetToMeasure 				Widget whose width is to be delivered.
     * @param parentContextWidget 	Parent Widget that contains the widget to measure and is placed in the measure panel.
     * @param additionalMeasurePanelStyle 	Style name to be added to the measure panel.
     * @return Width.
     */

    public static int computeOrEstimateWidth(final Widget widgetToMeasure, final Widget parentContextWidget, final String additionalMeasurePanelStyle) {
        int width = widgetToMeasure.getElement().getOffsetWidth();
        if (!widgetToMeasure.isAttached() || width == 0) {
            final FlowPanel measurePanel = new FlowPanel();
            measurePanel.addStyleName(additionalMeasurePanelStyle);
            // The parent context is measured so its CSS applies. widgetToMeasure must lie inside
            // parentContextWidget, or line 78 still reads 0.
            final Widget originalParent = parentContextWidget.getParent();
            final int originalIndex = originalParent instanceof InsertPanel
                    ? ((InsertPanel) originalParent).getWidgetIndex(parentContextWidget) : -1;
            measurePanel.add(parentContextWidget);

            measurePanel.getElement().setAttribute("style", MEASURE_PANEL_STYLING);
            RootPanel.get().add(measurePanel);
            width = widgetToMeasure.getOffsetWidth();
            measurePanel.removeFromParent();
            if (originalParent instanceof InsertPanel && originalIndex >= 0) {
                ((InsertPanel) originalParent).insert(parentContextWidget, originalIndex);
            } else if (originalParent instanceof HasWidgets) {
                ((HasWidgets) originalParent).add(parentContextWidget);
            }
        }
        return width;
    }

}
