/*
 * Lays out a previous arrow, a slide with image and name panels, and a next arrow, and sends arrow
 * clicks to the presenter. showTeaser replaces the content of both panels on each call, and
 * setNavigationEnabled hides whichever arrow the presenter says has no teaser behind it. The view
 * keeps no record of the current teaser; the presenter tracks it.
 */
package de.braretix.onx.common.presentation.client.ui.teasers;

import com.ellebex.toro.common.presentation.ui.HTMLUtil;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.common.presentation.client.ui.JCIconOnlyAnchor;
import de.braretix.onx.container.presentation.client.ui.EntityOverviewHandler;
import de.braretix.onx.container.presentation.client.ui.EntitySlideshowCreator;
import de.braretix.onx.container.shared.model.EntityInfo;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The slide with the image and the name of the teaser, between a previous and a next arrow.
 */
@ParametersAreNonnullByDefault
public class EntitySlideshowTeaserViewImpl extends Composite implements EntitySlideshowTeaserView {

    private final FlowPanel _imagePanel = new FlowPanel();

    private final FlowPanel _namePanel = new FlowPanel();

    private final JCIconOnlyAnchor _previous = new JCIconOnlyAnchor();

    private final JCIconOnlyAnchor _next = new JCIconOnlyAnchor();

    /**
     * The presenter is fixed at construction; both arrow handlers call it directly.
     */
    public EntitySlideshowTeaserViewImpl(final Presenter presenter) {
        final FlowPanel container = new FlowPanel();
        container.addStyleName("entity-slideshow-teaser");

        final FlowPanel slide = new FlowPanel();
        slide.addStyleName("slide");
        _imagePanel.addStyleName("slide-image");
        _namePanel.addStyleName("slide-name");
        slide.add(_imagePanel);
        slide.add(_namePanel);

        _previous.setIcon(IconType.CHEVRON_LEFT);
        _previous.addStyleName("slide-previous");
        _previous.addClickHandler(event -> presenter.showPrevious());
        _next.setIcon(IconType.CHEVRON_RIGHT);
        _next.addStyleName("slide-next");
        _next.addClickHandler(event -> presenter.showNext());

        // The order in the container puts the slide between the two arrows.
        container.add(_previous);
        container.add(slide);
        container.add(_next);
        initWidget(container);
    }

    @Override
    public void showTeaser(final EntityInfo teaser) {
        // Each panel is cleared before adding, so repeated showTeaser calls replace the slide
        // instead of stacking slides.
        _imagePanel.clear();
        _imagePanel.add(EntitySlideshowCreator.DEFAULT.create(teaser, false));

        _namePanel.clear();
        // Highlight markup is removed because Label and this Hyperlink constructor show plain
        // text, so tags would otherwise appear as literal characters.
        final String name = HTMLUtil.removeHighlightTag(teaser.getName());
        // Entities that are not visible get a plain label instead of a link.
        if (teaser.isVisible()) {
            // The link sets the history token of the entity's overview.
            _namePanel.add(new Hyperlink(name, EntityOverviewHandler.token(teaser.getId())));
        } else {
            _namePanel.add(new Label(name));
        }
    }

    @Override
    public void setNavigationEnabled(final boolean hasPrevious, final boolean hasNext) {
        // The arrows are hidden rather than disabled, so an unavailable direction cannot be
        // clicked.
        _previous.setVisible(hasPrevious);
        _next.setVisible(hasNext);
    }
}
