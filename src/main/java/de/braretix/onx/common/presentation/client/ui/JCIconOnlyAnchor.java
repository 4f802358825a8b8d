/*
 * Provides an anchor widget whose visible content is an icon. Its root element comes from a
 * UiBinder template, and a gwtbootstrap Icon element is appended to it. The href starts as
 * "javascript:;", and a history token can be set as "#token". The enabled state is kept on the
 * element's "disabled" property, and onBrowserEvent checks it to block clicks. Focus and tab order
 * are handled through GWT's FocusImpl.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.base.HasHref;
import com.github.gwtbootstrap.client.ui.base.HasIcon;
import com.github.gwtbootstrap.client.ui.constants.BaseIconType;
import com.github.gwtbootstrap.client.ui.constants.IconPosition;
import com.github.gwtbootstrap.client.ui.constants.IconSize;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.AnchorElement;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.dom.client.HasMouseDownHandlers;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Focusable;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.user.client.ui.impl.FocusImpl;

import javax.annotation.Nonnull;
import javax.annotation.OverridingMethodsMustInvokeSuper;

public class JCIconOnlyAnchor extends Widget implements HasIcon, HasHref, HasClickHandlers, HasEnabled,
        Focusable,
        HasMouseDownHandlers {

    /**
     * Private constants for maintainability/encapsulation
     */

    // generic
    private static final String HREF_ATTRIBUTE = "href";
    private static final String TARGET_ATTRIBUTE = "target";
    /**
     * Prefix placed before history tokens in the href, and the separator used when a token is read
     * back.
     */
    private static final String TOKEN_SIGN = "#";

    /**
     * A single FocusImpl instance is shared by all anchors.
     */
    private static final FocusImpl FOCUS_IMPL = FocusImpl.getFocusImplForWidget();

    // instance members
    private final Icon _icon = new Icon();

    @UiTemplate("templates/JCIconOnlyAnchor.ui.xml")
    interface JCIconOnlyAnchorUIBinder extends UiBinder<AnchorElement, JCIconOnlyAnchor> {
    }

    private static final JCIconOnlyAnchorUIBinder UI_BINDER = GWT.create(JCIconOnlyAnchorUIBinder.class);

    /**
     * Constructor
     */
    public JCIconOnlyAnchor() {
        // The template supplies the root anchor element, and the icon element is appended after
        // any content the template already holds.
        setElement(UI_BINDER.createAndBindUi(this));
        DOM.appendChild(getElement(), _icon.getElement());
        // OnlyIcon will always provide an empty href attribute as well
        setEmptyHref();
    }

    /**
     * Constructor
     *
     * @param iconType IconType
     */
    public JCIconOnlyAnchor(@Nonnull final IconType iconType) {
        this();
        setIcon(iconType);
    }

    public JCIconOnlyAnchor(@Nonnull final IconType iconType,
                            @Nonnull final ClickHandler clickHandler) {
        this(iconType);
        addClickHandler(clickHandler);
    }

    public JCIconOnlyAnchor(@Nonnull final IconType iconType, @Nonnull final ClickHandler clickHandler,
                            @Nonnull final String title) {
        this(iconType, clickHandler);
        setTitle(title);
    }

    /**
     * Constructor
     *
     * @param iconType           IconType
     * @param targetHistoryToken String
     */
    public JCIconOnlyAnchor(@Nonnull final IconType iconType, @Nonnull final String targetHistoryToken) {
        this(iconType);
        setTargetHistoryToken(targetHistoryToken);
    }

    /**
     * Constructor
     *
     * @param iconType           IconType
     * @param targetHistoryToken String
     * @param title              The widget's title
     */
    public JCIconOnlyAnchor(@Nonnull final IconType iconType, @Nonnull final String targetHistoryToken,
                            @Nonnull final String title) {
        this(iconType, targetHistoryToken);
        setTitle(title);
    }

    /**
     * Adds the given style instead of replacing the current style names.
     *
     * @param style String
     */
    @Override
    @OverridingMethodsMustInvokeSuper
    public void setStyleName(final String style) {
        // For example, setStyleName("a") followed by setStyleName("b") leaves both a and b in
        // place, along with any classes from the template.
        addStyleName(style);
    }

    public void setIcon(final IconType type) {
        // A null type is ignored, so the icon keeps its previous type.
        if (type != null) {
            _icon.setType(type);
        }
    }

    public void setIconSize(final IconSize size) {
        _icon.setIconSize(size);
    }

    @Override
    public void setHref(final String href) {
        getElement().setAttribute(HREF_ATTRIBUTE, href);
    }

    @Override
    public String getHref() {
        return getElement().getAttribute(HREF_ATTRIBUTE);
    }

    public void setTarget(final String target) {
        getElement().setAttribute(TARGET_ATTRIBUTE, target);
    }

    public String getTarget() {
        return getElement().getAttribute(TARGET_ATTRIBUTE);
    }

    /**
     * @param targetHistoryToken String
     */
    public void setTargetHistoryToken(final String targetHistoryToken) {
        // For example, the token "home" becomes the href "#home".
        setHref(TOKEN_SIGN + targetHistoryToken);
    }

    /**
     * @return String
     */
    public String getTargetHistoryToken() {
        // Returns the text between the first and second "#". For example, "#home" splits into ""
        // and "home", so the result is "home". If the href contains no "#", as with
        // "javascript:;", index 1 does not exist and ArrayIndexOutOfBoundsException is thrown.
        return getHref().split(TOKEN_SIGN)[1];
    }

    /**
     * Sets the href attribute to 'javascript:;'
     */
    public void setEmptyHref() {
        setHref("javascript:;");
    }

    /**
     * Start of event handling related methods
     */
    @Override
    public HandlerRegistration addClickHandler(final ClickHandler handler) {
        // Adding a DOM handler sinks click events, which lets onBrowserEvent see them.
        return addDomHandler(handler, ClickEvent.getType());
    }

    @Override
    public boolean isEnabled() {
        // The enabled state exists only as the element's "disabled" property, which setEnabled
        // writes.
        return !getElement().getPropertyBoolean("disabled");
    }

    @Override
    public void setEnabled(final boolean enabled) {
        getElement().setPropertyBoolean("disabled", !enabled);
    }

    /**
     * Event redirector for current event. Disabled Anchors will consuming click
     * events, standard will bubble them up to handlers. Others are bubbled to
     * up to handlers in super classes (and possibly consumed).
     *
     * @param event The native event
     */
    @Override
    public void onBrowserEvent(final Event event) {
        // Only clicks are filtered. Mouse-down and every other event still reach the superclass
        // and its handlers while the anchor is disabled.
        switch (DOM.eventGetType(event)) {
            case Event.ONCLICK:
                if (isEnabled()) {
                    super.onBrowserEvent(event);
                } else {
                    // On a disabled anchor, the superclass is skipped, so click handlers do not
                    // run, and preventDefault stops the href from being followed.
                    event.preventDefault();
                }
                break;
            default:
                super.onBrowserEvent(event);
                break;
        }
    }

    @Override
    public int getTabIndex() {
        return FOCUS_IMPL.getTabIndex(getElement());
    }

    @Override
    public void setAccessKey(final char key) {
        // The key is stored on the element as a one-character string.
        getElement().setPropertyString("accessKey", "" + key);
    }

    @Override
    public void setFocus(final boolean focused) {
        if (focused) {
            FOCUS_IMPL.focus(getElement());
        } else {
            FOCUS_IMPL.blur(getElement());

        }
    }

    @Override
    public void setTabIndex(final int index) {
        FOCUS_IMPL.setTabIndex(getElement(), index);
    }

    @Override
    public void setBaseIcon(final BaseIconType type) {
        _icon.setBaseType(type);

    }

    /**
     * Adds a custom style to the icon.
     *
     * @param customIconStyle String
     */
    public void setCustomIconStyle(final String customIconStyle) {
        // Styles build up on the icon, and earlier custom styles are not removed.
        _icon.addStyleName(customIconStyle);
    }

    @Override
    public void setIconPosition(final IconPosition position) {

        // icon position is not supported
    }

    @Override
    public HandlerRegistration addMouseDownHandler(final MouseDownHandler handler) {
        return addDomHandler(handler, MouseDownEvent.getType());
    }
}
