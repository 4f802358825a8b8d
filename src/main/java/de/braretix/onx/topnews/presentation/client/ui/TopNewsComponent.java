/*
 * Bridges a GWT element to the global TopNews React component. mount renders the component with
 * the given props into the element, and unmount removes it from that element, so both calls need
 * the same element.
 */
package de.braretix.onx.topnews.presentation.client.ui;

import com.google.gwt.dom.client.Element;

import de.braretix.onx.common.presentation.client.ui.JustNativeAppWidget;
import de.braretix.onx.news.business.NewsComponentProps;

import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The top-news React component of the page's JavaScript bundle.
 */
@ParametersAreNonnullByDefault
public class TopNewsComponent implements JustNativeAppWidget.NativeApp<NewsComponentProps> {

    @Override
    public void mount(final Element element, final NewsComponentProps props) {
        render(element, props);
    }

    @Override
    public void unmount(final Element element) {
        unmountNative(element);
    }

    /**
     * Needs React, ReactDOM and ReactComponent.TopNews on the window before mount. Rendering again
     * into the same element updates the existing component.
     */
    private static native void render(Element element, NewsComponentProps props) /*-{
        var reactElement = $wnd.React.createElement($wnd.ReactComponent.TopNews, props);
        $wnd.ReactDOM.render(reactElement, element);
    }-*/;

    private static native void unmountNative(Element element) /*-{
        $wnd.ReactDOM.unmountComponentAtNode(element);
    }-*/;
}
