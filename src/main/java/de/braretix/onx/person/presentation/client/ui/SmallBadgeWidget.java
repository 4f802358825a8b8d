package de.braretix.onx.person.presentation.client.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * A small badge of a list: an info area and an icon beside it. The first, last and only item of a
 * list get matching style names.
 */
@ParametersAreNonnullByDefault
public class SmallBadgeWidget extends Composite {

    private final FlowPanel _panel = new FlowPanel();
    private final SimplePanel _info = new SimplePanel();
    private final SimplePanel _icon = new SimplePanel();

    public SmallBadgeWidget(final boolean first, final boolean last) {
        initWidget(_panel);
        _panel.addStyleName("small-badge");
        _info.addStyleName("small-badge-info");
        _icon.addStyleName("small-badge-icon");
        _panel.add(_info);
        _panel.add(_icon);

        if (first) {
            _panel.addStyleName("first");
        }
        if (last) {
            _panel.addStyleName("last");
        }
        if (first && last) {
            _panel.addStyleName("only");
        }
    }

    public void setInfo(final Widget info) {
        _info.setWidget(info);
    }

    public void setIcon(final Widget icon) {
        _icon.setWidget(icon);
    }
}
