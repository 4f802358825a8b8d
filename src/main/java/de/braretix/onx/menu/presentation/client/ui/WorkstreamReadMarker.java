/*
 * Shows a circle icon that marks a workstream item as read when clicked and then hides itself.
 * Each time its visibility changes, it adds or removes a CSS class on its parent widget.
 */
package de.braretix.onx.menu.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.menu.presentation.client.WorkstreamReadMediator;

import javax.annotation.Nonnull;

public class WorkstreamReadMarker extends AbstractReadMarker {

  private static final String PARENT_CSS = "has-read-marker";

  public WorkstreamReadMarker(@Nonnull final ItemId id, @Nonnull final WorkstreamReadMediator workstreamReadMediator) {
    super(id, workstreamReadMediator);
    // The click handler records the item as read, hides the marker, and stops the anchor's default
    // navigation.
    JCIconOnlyAnchor icon = new JCIconOnlyAnchor(IconType.CIRCLE, event -> {
      workstreamReadMediator.markWorkstreamRead(id);
      setVisible(false);
      event.preventDefault();
    });
    icon.setCustomIconStyle("icon-fixed-width");
    initWidget(icon);
    // There is no parent yet, so the parent class is not touched here; onLoad syncs it after
    // attach.
    setVisible(false);
    addStyleName("workstream-read-marker");
  }

  @Override
  protected void onLoad() {
    super.onLoad();
    updateParentCss();
  }

  @Override
  public void setVisible(final boolean visible) {
    super.setVisible(visible);
    updateParentCss();
  }

  private void updateParentCss() {
    final Widget parent = getParent();
    // If there is no parent, the marker changes no CSS.
    if (parent != null) {
      if (isVisible()) {
        parent.addStyleName(PARENT_CSS);
      } else {
        parent.removeStyleName(PARENT_CSS);
      }
    }
  }
}
