/*
 * Builds a dialog box whose caption holds a heading and a row of action widgets, with a close icon
 * placed there by default. The body is a table: the content panel sits in row 1, a lazily created
 * button panel in row 2, and each footer is added in a new row at the end. The show, centre and
 * position-and-show calls all pass through ShowPopupUtils together with the table. The show and
 * hide overrides keep a shown flag that isShown returns. While the dialog previews native events,
 * it consumes mouse-wheel events and presses on the root html element before the popup's own
 * handling runs.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Element;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.uibinder.client.UiTemplate;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.components.presentation.client.ui.ShowPopupUtils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * JustCommon-variant of {@link DialogBox}.
 */
public class JCDialogBox extends DialogBox implements NoActionCloseCallback, DialogBoxView {

    /**
     * The caption widget built from a UiBinder template. _text holds the heading and _actions
     * holds the action widgets.
     */
    @ParametersAreNonnullByDefault
    public static class JCDialogBoxCaption extends FocusPanel implements Caption {

        @UiField
        HTML _text;

        @UiField
        FlowPanel _actions;


        public JCDialogBoxCaption() {
            // Binding fills _text and _actions, which every other method here uses.
            add(UI_BINDER.createAndBindUi(this));
        }

        /**
         * Replaces every action with the given one, or clears them all if it is null. The outer
         * class calls this to install the close icon.
         */
        private void setAction(@Nullable final Widget action) {
            _actions.clear();
            if (action != null) {
                _actions.add(action);
            }
        }

        public void addAction(final Widget action) {
            _actions.add(action);
        }

        public void clearActions() {
            _actions.clear();
        }

        @SuppressWarnings("DesignForExtension")
        @Override
        public String getHTML() {
            // All the Caption text getters and setters delegate to _text, so the heading lives in
            // that widget and not in the focus panel itself.
            return _text.getHTML();
        }

        @SuppressWarnings("DesignForExtension")
        @Override
        public void setHTML(final String html) {
            _text.setHTML(html);
        }

        @SuppressWarnings("DesignForExtension")
        @Override
        public String getText() {
            return _text.getText();
        }

        @SuppressWarnings("DesignForExtension")
        @Override
        public void setText(final String text) {
            _text.setText(text);
        }

        @SuppressWarnings("DesignForExtension")
        @Override
        public void setHTML(final SafeHtml html) {
            _text.setHTML(html);
        }

    }

    @UiTemplate("templates/JCDialogBoxCaption.ui.xml")
    interface JCDialogBoxCaptionUiBinder extends UiBinder<HTMLPanel, JCDialogBoxCaption> {}

    private static final JCDialogBoxCaptionUiBinder UI_BINDER =
            GWT.create(JCDialogBoxCaptionUiBinder.class);

    /**
     * Style name of the outer table.
     */
    private static final String DIALOGBOXSTYLE_DEFAULT = "jc-dialogbox";

    private static final BasicConstants BASIC = I18nMediator.BASIC_CONSTANTS;

    /**
     * Used by show() when the centred coordinate comes out as zero or negative.
     */
    private static final int MIN_POPUP_POSITION_IN_PX = 20;



    public static enum Size {
        /**
         * DEFAULT carries an empty class name, and applySize adds a class only when
         * ClientStringUtil.hasText accepts it.
         */
        DEFAULT(""), UNRESTRICTED("unrestricted");

        private final String _cssClass;

        Size(@Nonnull final String cssClass) {
            _cssClass = cssClass;
        }

        @Nonnull
        public String getCssClass() {
            return _cssClass;
        }

    }

    /**
     * Stays null until the first addButton call creates it.
     */
    protected FlowPanel _buttonPanel;

    protected final SimplePanel _contentPanel = new SimplePanel();

    /**
     * The widget currently shown in the content panel, or null.
     */
    protected Widget _content = null;

    protected final FlexTable _container = new FlexTable();

    protected final JCClosePopupIcon _closeIcon;

    protected final Size _size;

    /**
     * Set by both show methods and cleared by both hide overloads.
     */
    private boolean _shown = false;

    public JCDialogBox(final boolean autoHide, final boolean modal, @Nullable final String headingText, @Nonnull final Size size) {
        // Every constructor chains here, so the caption is always a JCDialogBoxCaption. getCaption
        // relies on that for its cast.
        super(autoHide, modal, new JCDialogBoxCaption());
        _size = size;
        _closeIcon = new JCClosePopupIcon(this);
        // The close icon becomes the caption's only action. Later actions can be added beside it,
        // or clearActions can remove it.
        getCaption().setAction(_closeIcon);

        if (headingText != null) {
            setText(headingText);
        }
        _container.setStyleName(DIALOGBOXSTYLE_DEFAULT);
        setWidget(_container);
        // Only modal dialogs get the glass overlay behind them.
        if (modal) {
            setGlassEnabled(true);
        }
        // applySize calls the overridable getSize while the object is still being constructed, so
        // an override runs before a subclass's fields are set.
        applySize();
        _contentPanel.setStyleName("db_content");
        // Row 1 holds the content, row 2 is kept for the button panel, and footers are placed
        // below.
        _container.setWidget(1, 0, _contentPanel);
    }

    public JCDialogBox(final boolean autoHide, final boolean modal, @Nullable final String headingText) {
        this(autoHide, modal, headingText, Size.DEFAULT);
    }

    public JCDialogBox(final boolean autoHide, final boolean modal, @Nonnull final Size size) {
        this(autoHide, modal, null, size);
    }

    public JCDialogBox(final boolean autoHide, final boolean modal) {
        this(autoHide, modal, null, Size.DEFAULT);
    }

    public JCDialogBox(final boolean autoHide) {
        this(autoHide, true);
    }

    public JCDialogBox() {
        this(false);
    }

    public JCDialogBox(@Nullable final String headingLabel) {
        this(false, true, headingLabel, Size.DEFAULT);
    }


    @SuppressWarnings("PMD.OverrideBothEqualsAndHashcode")
    @Override
    public JCDialogBoxCaption getCaption() {
        // The cast holds because the constructor passes a JCDialogBoxCaption to the super
        // constructor.
        return (JCDialogBoxCaption)super.getCaption();
    }

    @SuppressWarnings("DesignForExtension")
    @Override
    public void hideWithoutAction() {
        hide();
    }

    @SuppressWarnings("DesignForExtension")
    @Override
    public void setContent(final IsWidget newcontent) {
        // The old content is removed from its parent first. Passing null therefore just empties
        // the dialog.
        if (_content != null) {
            _content.removeFromParent();
            _content = null;
        }
        if (newcontent != null) {
            _content = newcontent.asWidget();
            // This must follow the assignment above, because addContentStyle does nothing while
            // _content is null.
            addContentStyle("content");
            _contentPanel.setWidget(_content);
        }
    }

    /**
     * The style goes only onto the current content. Content set later does not inherit it, apart
     * from the "content" style that setContent adds.
     */
    public void addContentStyle(final String styleName) {
        if (_content != null) {
            _content.addStyleName(styleName);
        }
    }

    public void setFooter(final Widget newcontent) {
        // Each call puts the footer in a new row at index getRowCount(). For example, with three
        // rows present, the footer lands in row 3.
        _container.setWidget(_container.getRowCount(), 0, newcontent);
    }

    public void addButton(final JCButton button) {
        // The first call creates the panel and places it in row 2 of the table.
        if (_buttonPanel == null) {
            _buttonPanel = new FlowPanel();
            _buttonPanel.addStyleName("buttonPanel");
            _container.setWidget(2, 0, _buttonPanel);
        }

        // The "last" dependent style moves from the previous final button to the new one. A null
        // button only removes it from the previous one.
        if (_buttonPanel.getWidgetCount() > 0) {
            final Widget previous = _buttonPanel.getWidget(_buttonPanel.getWidgetCount() - 1);
            previous.removeStyleDependentName("last");
        }
        if (button != null) {
            _buttonPanel.add(button);
            button.addStyleDependentName("last");
        }
    }

    @Override
    public void hide() {
        _shown = false;
        super.hide();
    }

    @Override
    public void hide(final boolean autoClosed) {
        _shown = false;
        super.hide(autoClosed);
    }

    @SuppressWarnings("PMD.OverrideBothEqualsAndHashcode")
    @Override
    public void show() {
        // The dialog must be shown first, because its offset size is only measured once it has
        // been rendered.
        superShow();
        _shown = true;

        // For example, with no scroll, a client width of 1000 and a dialog 400 wide, left is 300.
        // With a dialog 1200 wide, left is -100, and the check below replaces it with 20.
        final int left = Window.getScrollLeft() + (Window.getClientWidth() - getOffsetWidth()) / 2;
        final int top = Window.getScrollTop() + (Window.getClientHeight() - getOffsetHeight()) / 2;
        setPopupPosition((left > 0) ? left : MIN_POPUP_POSITION_IN_PX, (top > 0) ? top : MIN_POPUP_POSITION_IN_PX);
    }

    @SuppressWarnings("PMD.OverrideBothEqualsAndHashcode")
    private void superShow() {
        // The real super.show() runs inside the callback that is passed to ShowPopupUtils together
        // with the table.
        ShowPopupUtils.showPopupAction(this, _container, new ShowPopupUtils.ShowPopupCallback() {
            @Override
            public void action() {
                JCDialogBox.super.show();
            }
        });

    }

    @SuppressWarnings("PMD.OverrideBothEqualsAndHashcode")
    public void show(final int left, final int top) {
        // Unlike show(), this variant positions the dialog first and does no centring afterwards.
        setPopupPosition(left, top);
        superShow();
        _shown = true;
    }

    @SuppressWarnings("PMD.OverrideBothEqualsAndHashcode")
    @Override
    public void center() {
        final int clientHeight = Window.getClientHeight();
        final int clientWidth = Window.getClientWidth();
        final int offsetWidth = getOffsetWidth();
        final int offsetHeight = getOffsetHeight();

        // Centring happens when the dialog is not yet showing, or when it fits the window in both
        // dimensions. A dialog that is showing and larger than the window in either dimension
        // keeps its current position.
        if (!isShowing() || ((clientHeight > offsetHeight) && (clientWidth > offsetWidth))) {
            ShowPopupUtils.showPopupAction(this, _container, new ShowPopupUtils.ShowPopupCallback() {
                @Override
                public void action() {
                    JCDialogBox.super.center();
                }
            });
        }
    }

    /**
     * This method has always to return true.
     *
     * @return true
     */
    public boolean showIfNotDeactivated() {
        show();
        return true;
    }

    @SuppressWarnings("PMD.OverrideBothEqualsAndHashcode")
    @Override
    public void setPopupPositionAndShow(final PopupPanel.PositionCallback callback) {
        // Uses the same ShowPopupUtils path as show(), with the callback from the caller passed
        // through.
        ShowPopupUtils.showPopupAction(this, _container, new ShowPopupUtils.ShowPopupCallback() {
            @Override
            public void action() {
                JCDialogBox.super.setPopupPositionAndShow(callback);
            }
        });
    }

    /**
     * Returns the flag kept by the show and hide overrides here, not PopupPanel's isShowing.
     */
    public boolean isShown() {
        return _shown;
    }

    @Deprecated
    @Override
    public void addStyleName(final String style) {
        super.addStyleName(style);
    }

    @SuppressWarnings("PMD.OverrideBothEqualsAndHashcode")
    @Override
    protected void onPreviewNativeEvent(final Event.NativePreviewEvent previewEvent) {
        // CHECKSTYLE:OFF
        if (!previewEvent.isCanceled() && (previewEvent.getNativeEvent() != null)) {
            final Event event = Event.as(previewEvent.getNativeEvent());
            if (event.getTypeInt() == Event.ONMOUSEWHEEL || isScrollbarClickEvent(event)) {
                // Consuming a mouse-wheel event or a press on the html element before the
                // superclass sees it keeps the dialog's preview from cancelling it.
                previewEvent.consume();
            }
            super.onPreviewNativeEvent(previewEvent);
        } else {
            super.onPreviewNativeEvent(previewEvent);
        }
        // CHECKSTYLE:ON
    }

    /**
     * Counts as a scrollbar click any mousedown, click or touchstart whose target is an element
     * with tag name HTML.
     */
    private boolean isScrollbarClickEvent(final @Nonnull Event event) {
        if (event.getTypeInt() != Event.ONMOUSEDOWN && event.getTypeInt() != Event.ONCLICK &&
                event.getTypeInt() != Event.ONTOUCHSTART) {
            return false;
        }
        // Targets that are not elements, such as text nodes, are rejected before Element.as is
        // applied.
        if (!Element.is(event.getEventTarget())) {
            return false;
        }
        final Element element = Element.as(event.getEventTarget());
        return "HTML".equals(element.getTagName());
    }


    private void applySize() {
        final String cssClassString = getSize().getCssClass();
        if (ClientStringUtil.hasText(cssClassString)) {
            getElement().addClassName(cssClassString);
        }
    }

    @Nonnull
    protected Size getSize() {
        return _size;
    }

    /**
     * Only hides or shows the close icon. The icon stays among the caption's actions.
     */
    public void setCloseIconVisible(final boolean visible) {
        _closeIcon.setVisible(visible);
    }

    @Override
    public void setHeadline(final String headline) {
        // The headline is the caption's heading text.
        setText(headline);
    }
}
