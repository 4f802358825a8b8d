package com.ellebex.toro.client;

import com.ellebex.toro.client.event.HistoryWidgetCreatedEvent;
import com.ellebex.toro.client.mediator.Callback;
import com.ellebex.toro.common.shared.util.ClientStringUtil;
import com.ellebex.toro.common.shared.util.ImageUrlUtil;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.ellebex.toro.util.client.LoggingUtil;
import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.core.client.Scheduler;
import com.google.gwt.core.client.ScriptInjector;
import com.google.gwt.dom.client.Element;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.Panel;

import de.braretix.gwt.i18n.dynamic.client.LocaleInfo;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.GwtStartConfiguration;
import de.braretix.onx.common.presentation.client.events.ClientEvent;
import de.braretix.onx.common.presentation.shared.config.StringStartConfigurationField;
import de.braretix.onx.common.shared.util.UrlDetector;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * onModuleLoad only publishes window functions; the host page drives initialization, rendering and
 * removal through them.
 */
public class Toro implements EntryPoint {
    /**
     * The static panels declared below are initialized at class load, before this constructor
     * gives them DOM ids and nests them.
     */
    public Toro() {
        JC_CONTAINER_PANEL.getElement().setId("jcContainer");
        CONTENT_PANEL.getElement().setId("connect-content");
        MEASURE_IMAGE_SIZE_PANEL.getElement().setId("measureImageSize");
        JC_CONTAINER_PANEL.add(CONTENT_PANEL);
    }

    public static native String getQuery()
    /*-{
     return $doc.location.search;
     }-*/;

    public static native void setWindowUrl(final String url)
    /*-{
     $doc.location = url;
     }-*/;

    /**
     * Publishes initGwtJavascript, syncRenderApp and syncRemoveApp on the window; renderMode is
     * set as soon as initGwt returns, before its asynchronous loading completes.
     */
    public static native void initGwtJavascript(Toro toro)/*-{
        $wnd.initGwtJavascript = function (callback) {
            toro.@com.ellebex.toro.client.Toro::initGwt(Lcom/google/gwt/core/client/JavaScriptObject;)(callback);
            //return value is currently used as a flag to determine the rendering mode. (only on init its important, in tests we have separate method)
            $wnd.renderMode = @com.google.gwt.core.client.GWT::isScript()();
        }

        $wnd.test = function () {
            return 1 + 1;
        };

        $wnd.syncRenderApp = function (rootElement, callback) {
            toro.@com.ellebex.toro.client.Toro::renderApp(Lcom/google/gwt/dom/client/Element;Lcom/google/gwt/core/client/JavaScriptObject;)(rootElement, callback);
        }

        $wnd.syncRemoveApp = function (callback) {
            @com.ellebex.toro.client.Toro::removeApp(Lcom/google/gwt/core/client/JavaScriptObject;)(callback);
        }
    }-*/;

    /**
     * A null callback is skipped, so JavaScript callers may omit it.
     */
    public static native void callJsFunction(JavaScriptObject callback, @Nullable final String argument)/*-{
        //TODO check if this if is needed anywhere
    	if(callback!=null){
            callback(argument);
        }
    }-*/;

    private static final Panel JC_CONTAINER_PANEL = new FlowPanel();
    private static final Panel CONTENT_PANEL = new FlowPanel();
    public static final Panel MEASURE_IMAGE_SIZE_PANEL = new FlowPanel();

    private static final ClientFactory CLIENT_FACTORY = ClientFactoryImpl.INSTANCE;

    private static HandlerRegistration _historyHandler;
    /**
     * Set by renderApp, cleared by removeApp; a pending deferred render checks it before doing any
     * history work.
     */
    private static boolean _gwtAppsActivated = false;

    public static String getWindowUrl() {
        return Window.Location.getHref();
    }

    public static String getHostName() {
        return Window.Location.getHostName();
    }

    public static String getServerUrl() {
        return Window.Location.getProtocol() + "//" + Window.Location.getHost();
    }

    /**
     * Example: "?a=1&b&c=x=y" gives a to "1", b to null and c to "x=y"; values are not decoded and
     * a repeated key keeps its last value.
     */
    public static Map<String, String> getQueryParams() {
        String query = getQuery();
        Map<String, String> map = new HashMap<String, String>();

        if (query == null || query.length() == 0) {
            return map;
        }

        // substring(1) drops the leading '?' that location.search always carries when not empty.
        String[] queries = query.substring(1).split("&");
        for (String querie : queries) {
            String[] parts = querie.split("=", 2);
            if (parts.length > 1) {
                map.put(parts[0], parts[1]);
            } else {
                map.put(parts[0], null);
            }
        }

        return map;
    }

    /**
     * returns the window URL up to the query string
     */
    public static String getWindowBaseUrl() {
        final String oldUrl = getWindowUrl();
        final int questionMarkIndex = oldUrl.indexOf("?");
        if (questionMarkIndex >= 0) {
            return oldUrl.substring(0, questionMarkIndex);
        }
        return oldUrl;
    }

    public static String getCurrentDomain() {
        return getCurrentDomain(false);
    }

    public static String getCurrentDomain(final boolean withProtocol) {
        return UrlDetector.getDomain(getWindowUrl(), withProtocol);
    }

    @CheckForNull
    private static Element getRootElement() {
        return DOM.getElementById("just");
    }

    /**
     * Returns false for a missing element, otherwise the result of the class-name call.
     */
    private static boolean setElementVisible(@CheckForNull final Element e, final boolean visible) {
        if(e == null) {
            return false;
        } else {
            final String invisibleClassName = "invisible";
            return visible ? e.removeClassName(invisibleClassName) : e.addClassName(invisibleClassName);
        }
    }
    /**
     * Default GWT onModuleLoad when initializing gwt application
     */
    @Override
    public void onModuleLoad() {
        initGwtJavascript(this);
    }

    /**
     * Clears whatever the element already contains before adding the panels.
     */
    private void generateGWTSkeleton(@CheckForNull final Element e) {
        final HTMLPanel rootPanel = HTMLPanel.wrap(e);
        rootPanel.clear();
        rootPanel.add(JC_CONTAINER_PANEL);
        rootPanel.add(MEASURE_IMAGE_SIZE_PANEL);
    }

    public void renderApp(@CheckForNull final Element e, @Nullable final JavaScriptObject callback) {
        // The flag is set before scheduling, so a removeApp arriving before the deferred task runs
        // makes it build only the skeleton and call back.
        setGwtAppsActivated(true);
        Scheduler.get().scheduleDeferred(() -> {
            generateGWTSkeleton(e);
            if (!_gwtAppsActivated) {
                callJsFunction(callback, null);
                return;
            }
            addHistoryManagerBodyToRootPanel();
            renderToken();
            callJsFunction(callback, null);
        });
    }


    /**
     * Keeps the root element hidden until a HistoryWidgetCreatedEvent fires; the callback runs
     * only after the load of the host property bean has succeeded or failed.
     */
    public void initGwt(final JavaScriptObject callback) {
        final Date t1 = new Date();
        LoggingUtil.debug(this, "onModuleLoad starting... URL is: " + getWindowUrl());

        LocaleInfo.setDisplayPropertyKeysCode("clientCode");

        final Element just = getRootElement();
        // hide toro until history
        // widget is created

        setElementVisible(just, false);

        // load the host property bean, then finish the initialization
        HostPropertiesMediator.INSTANCE.loadHostPropertyBean(new Callback() {

            @Override
            public void call() {
                // Runs inside the load callback, so it sees the configuration available after the
                // host properties arrive.
                configureStatics();

                // customer internal javascript
                ScriptInjector.fromString(GwtStartConfiguration.get(StringStartConfigurationField.CUSTOMER_JAVA_SCRIPT)).setWindow(
                        ScriptInjector.TOP_WINDOW).inject();

                // Registered before the JavaScript callback fires, so the listener exists before
                // the host can continue.
                CLIENT_FACTORY.eventManager().registerListener(HistoryWidgetCreatedEvent.class,
                        (ClientEvent.Listener<HistoryWidgetCreatedEvent>) e -> {
                            setElementVisible(just, true);
                        });

                callJsFunction(callback, null);


                LoggingUtil.debug(Toro.this, "onModuleLoad finished... onModuleLoad time is: " + (new Date().getTime() - t1.getTime())
                        + " ms Current locale is: " + LocaleInfo.getCurrentLocaleName());
            }

        });
    }

    private static void addHistoryManagerBodyToRootPanel() {
        // The guard adds the panel and handler only once across repeated renders; removeApp resets
        // it to null so the next render adds them again.
        if (_historyHandler == null) {
            // finally add the toro message body to the root panel, so that
            // messages can be displayed

            CONTENT_PANEL.add(CLIENT_FACTORY.historyManager().getPanel());
            _historyHandler = History.addValueChangeHandler(CLIENT_FACTORY.historyManager());
        }
    }

    /**
     * Marks the current gwt as active or inactive. If false is passed, the app just won't start and existing functionality will not be triggered.
     * The intention is that outside stuff can query these flags to see if their code can start something or not
     * @param activated - true to activate, false to deactivate.
     */
    private static void setGwtAppsActivated(final boolean activated) {
        _gwtAppsActivated = activated;
    }

    //TODO: remove code and remove inline implementation if not needed anywhere
    /**
     * Clears the rootPanel so that the next frontend instance can be generated and history listeners can be unregistered
     * @param callback - callback to be called
     */
    private static void removeApp(@Nullable final JavaScriptObject callback) {
        // Cleared first so a deferred render still pending skips history setup.
        setGwtAppsActivated(false);
        if (_historyHandler != null) {
            final Panel panel = CLIENT_FACTORY.historyManager().getPanel();
            panel.removeFromParent();
            _historyHandler.removeHandler();
            _historyHandler = null;
        }
        // Hidden again; the next render shows it only once another HistoryWidgetCreatedEvent
        // fires.
        setElementVisible(getRootElement(), false);

        //Manually cleanup panel
        CLIENT_FACTORY.historyManager().getPanel().clear();
        callJsFunction(callback, null);
    }

    /**
     * Configure our Singletons which are based on JavaScript values.
     */
    private static void configureStatics() {
        final String imageServer = getImageServerFromJS();

        // Only a non-blank URL replaces the image server; otherwise ImageUrlUtil keeps its current
        // value.
        if (ClientStringUtil.hasText(imageServer)) {
            ImageUrlUtil.setImageServerUrl(imageServer);
        }
    }

    @Nonnull
    private static String getImageServerFromJS() {
        return GwtStartConfiguration.get(StringStartConfigurationField.IMAGE_SERVER_URL);
    }

    private static void renderToken() {
        String token = History.getToken();
        // With an empty fragment, the "token" query parameter is used, for example "?token=home"
        // renders "home"; if it is absent, the original token stays.
        if(!ClientStringUtil.hasText(token)) {
            final String defaultToken = getQueryParams().get("token");
            token = ClientStringUtil.defaultIfEmpty(defaultToken, token);
        }
        // Dispatches the token to the registered history handlers, including the history manager
        // added in addHistoryManagerBodyToRootPanel.
        History.onHistoryChanged(token);
    }

}
