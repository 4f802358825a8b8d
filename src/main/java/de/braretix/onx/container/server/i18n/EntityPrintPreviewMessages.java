/*
 * Declares the server-side texts for the entity print preview page as an interface of message
 * methods: each method's key is built from the "Entity/PrintPreview/" prefix, and each method's
 * default text is used for that key. The texts cover the page header, title parts, field labels,
 * error messages, a version line and the logo's text. The methods take no state and need no call
 * order.
 */
package de.braretix.onx.container.server.i18n;

import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Property keys for the print preview page for entities (e.g. wiki pages)
 * on the server side
 */
@Properties.KeyPrefix("Entity/PrintPreview/")
@ParametersAreNonnullByDefault
public interface EntityPrintPreviewMessages extends DynamicPropertyMessages {

    @Nonnull
    @Properties.DefaultValue("To print this page either use the browser menu or the keyboard shortcut, e.g. CTRL + P")
    public String header();

    @Nonnull
    @Properties.DefaultValue("Print preview:")
    public String pageTitlePrefix();

    @Nonnull
    @Properties.DefaultValue("Title")
    public String titleLabel();

    @Nonnull
    @Properties.DefaultValue("Status")
    public String processStatus();

    @Nonnull
    @Properties.DefaultValue("Error")
    public String errorPageTitle();

    @Nonnull
    @Properties.DefaultValue("An error occurred.")
    public String errorGenericMessage();

    @Nonnull
    @Properties.DefaultValue("The page you requested does not exist or you are not authorized to access it.")
    public String errorEntityDoesNotExistOrIsNotVisibleMessage();

    /**
     * The placeholder {0} takes the version and {1} the author, in parameter order, so version 3
     * yields "Version 3 by " followed by the author text.
     */
    @Nonnull
    @Properties.DefaultValue("Version {0} by {1}")
    public String wikiVersion(int version, String author);

    /**
     * Text for the platform logo image rather than a visible heading.
     */
    @Nonnull
    @Properties.DefaultValue("Platform logo")
    public String platformLogo();

    @Nonnull
    @Properties.DefaultValue("Print preview of")
    public String printPreviewOf();
}
