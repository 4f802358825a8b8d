package de.braretix.onx.menu.presentation.shared.model;

import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.menu.shared.model.ExpandStatus;

import javax.annotation.Nonnull;

/**
 * A configured link with its own icon, a text already translated into the user's language and a
 * target URL; a URL starting with "#" is a history token of the application.
 */
public class FrontendCustomMenuLinkDefinition extends FrontendMenuLinkDefinition {

    private IconType _icon;
    private String _translatedText;
    private String _url;

    /**
     * For GWT serialization.
     */
    @Deprecated
    public FrontendCustomMenuLinkDefinition() {
    }

    public FrontendCustomMenuLinkDefinition(@Nonnull final ExpandStatus expandStatus, @Nonnull final IconType icon,
            @Nonnull final String translatedText, @Nonnull final String url,
            @Nonnull final ImmutableList<FrontendMenuLinkDefinition> children, final boolean showIcon) {
        super(expandStatus, children, showIcon);
        _icon = icon;
        _translatedText = translatedText;
        _url = url;
    }

    @Nonnull
    public IconType getIcon() {
        return _icon;
    }

    @Nonnull
    public String getTranslatedText() {
        return _translatedText;
    }

    @Nonnull
    public String getUrl() {
        return _url;
    }

    @Override
    protected String getKeyName() {
        return "CUSTOM_" + _url;
    }

    @Override
    public <R> R accept(final Visitor<R> visitor) {
        return visitor.visitCustomLink(this);
    }
}
