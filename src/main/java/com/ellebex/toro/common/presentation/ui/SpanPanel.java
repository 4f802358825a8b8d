/*
 * A GWT panel whose element is an HTML span, so its child widgets are laid out inline. Each
 * constructor creates the span first and then optionally adds one child and/or sets a style name.
 */
package com.ellebex.toro.common.presentation.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.google.gwt.dom.client.Document;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.i18n.BasicConstants;

public class SpanPanel extends ComplexPanel {
    protected static final BasicConstants BASIC = I18nMediator.BASIC_CONSTANTS;

    public SpanPanel() {
        setElement(Document.get().createSpanElement());
    }

    public SpanPanel(final Widget widget) {
        this();
        add(widget);
    }

    public SpanPanel(final Widget widget, final String style) {
        this(widget);
        setStyleName(style);
    }

    public SpanPanel(final String style) {
        this();
        setStyleName(style);
    }

    @Override
    public void add(final Widget widget) {
        add(widget, getElement());
    }

    /**
     * An index beyond the child count appends the widget instead of failing. For example, with 2
     * children an index of 5 appends, while an index of 2 inserts at the end through the DOM
     * insert path.
     */
    public void insert(final Widget widget, final int index) {
        if (getChildren().size() < index) {
            add(widget, getElement());
        } else {
            insert(widget, getElement(), index, true);
        }
    }

}
