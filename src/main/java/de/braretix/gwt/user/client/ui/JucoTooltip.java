package de.braretix.gwt.user.client.ui;

import com.ellebex.toro.common.presentation.ui.SpanPanel;
import com.github.gwtbootstrap.client.ui.Tooltip;
import com.github.gwtbootstrap.client.ui.constants.Placement;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.Nonnull;

/**
 * An inline panel showing a bootstrap tooltip with the given text while the pointer hovers over
 * its children.
 */
public class JucoTooltip extends Composite {

	/**
	 * Side of the children the tooltip appears on.
	 */
	public enum Direction {
		TOP(Placement.TOP),
		BOTTOM(Placement.BOTTOM),
		LEFT(Placement.LEFT),
		RIGHT(Placement.RIGHT);

		private final Placement _placement;

		Direction(@Nonnull final Placement placement) {
			_placement = placement;
		}
	}

	private static final String STYLE_NAME = "juco-tooltip";

	private final SpanPanel _panel = new SpanPanel();

	private final Tooltip _tooltip;

	public JucoTooltip(@Nonnull final String text) {
		_tooltip = new Tooltip(text);
		_tooltip.setWidget(_panel);
		// asWidget configures the bootstrap tooltip on the panel once the panel is rendered.
		initWidget(_tooltip.asWidget());
		setStyleName(STYLE_NAME);
	}

	/**
	 * Adds a widget the tooltip is shown for.
	 */
	public void add(@Nonnull final Widget widget) {
		_panel.add(widget);
	}

	public void setDirection(@Nonnull final Direction direction) {
		_tooltip.setPlacement(direction._placement);
		// Once shown, the bootstrap tooltip keeps its placement until it is configured again.
		if (isAttached()) {
			_tooltip.reconfigure();
		}
	}
}
