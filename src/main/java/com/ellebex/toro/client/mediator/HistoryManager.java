/*
 * Maps browser history tokens to pages shown in one SimplePanel. A token is first normalized in
 * onHistoryChanged, which fixes an escaped leading "!" and strips query parameters. Any registered
 * confirm callback can then stop the navigation with a leave/stay popup. Otherwise the token is
 * parsed into a HistoryTokenState, whose handler builds the widget asynchronously. Shared state is
 * the raw current token, the current HistoryTokenState, the latest title callback and a one-shot
 * interceptor, and widget or title callbacks that arrive after the state has moved on are dropped.
 * The class also builds tokens and links, checking each parameter against the handler's type
 * string.
 */
package com.ellebex.toro.client.mediator;

import com.ellebex.toro.client.event.HistoryChangedEvent;
import com.ellebex.toro.client.event.HistoryWidgetCreatedEvent;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.client.ui.FourOhFourWidget;
import com.ellebex.toro.util.client.LoggingUtil;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Lists;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.IsWidget;
import com.google.gwt.user.client.ui.PopupPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.web.bindery.event.shared.HandlerRegistration;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.TokenUtilClient;
import de.braretix.onx.common.shared.i18n.BasicConstants;
import de.braretix.onx.common.shared.model.LongId;
import de.braretix.onx.common.shared.util.HistoryToken;
import de.braretix.onx.common.shared.util.HistoryTokenParser;
import de.braretix.onx.common.shared.util.StringUtil;
import de.braretix.onx.common.shared.util.TokenUtil;

import java.util.ArrayList;
import java.util.Objects;
import java.util.function.Consumer;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class HistoryManager implements ValueChangeHandler<String> {

   /**
    * Has a single constant, so togglePageTypeCssClasses always ends up with only
    * "page-type-default" set on the root panel.
    */
   private enum PageType {
      DEFAULT
   }

   private final ClientFactory _clientFactory;
   private final HistoryHandlerForToken _historyHandlerForToken;
   private final SimplePanel _panel;
   /**
    * Raw token as last passed to onHistoryChanged, before the "!" fix and query stripping; it is
    * kept so the next change can tell whether the previous token had query parameters.
    */
   private String _currentOriginalToken;
   /**
    * Title callback of the most recent fullyLoad; older callbacks compare themselves against it
    * and drop late titles.
    */
   private PageTitleCallback _currentPageTitleCallback = null;
   /**
    * When non-null, decides whether the next resolved change renders a page; set by
    * ignoreNextHistoryChange.
    */
   private HistoryInterceptor _historyInterceptor = null;
   /**
    * Null before the first token is resolved, and again after a token that fails to resolve,
    * because onHistoryChangedCall stores whatever state the callback receives.
    */
   private HistoryTokenState _currentState = null;

   /**
    * If any of these returns true, leaving the page needs confirmation; the list is cleared
    * whenever navigation goes ahead.
    */
   private final ArrayList<ConfirmHistoryChangeCallback> _confirmHistoryChangeCallbacks = Lists.newArrayList();

   public HistoryManager(@Nonnull final ClientFactory clientFactory) {
      _panel = new SimplePanel();
      _clientFactory = clientFactory;
      _historyHandlerForToken = new HistoryHandlerForToken(clientFactory);
      _panel.addStyleName("history-manager-panel");
      // Sets the browser's unload prompt whenever a registered callback still needs confirmation.
      Window.addWindowClosingHandler(new HistoryManagerWindowClosingHandler());
   }

   public SimplePanel getPanel() {
      return _panel;
   }

   public void setWidget(final IsWidget widget, @Nullable final HistoryTokenState state) {
      this.getPanel().setWidget(widget);
      _clientFactory.eventManager().handleEvent(HistoryWidgetCreatedEvent.INSTANCE);
   }

   @Nonnull
   protected String createHistoryItemInternal(@Nonnull final HistoryToken tokenId,
                                              @CheckForNull final Object[] params,
                                              @CheckForNull final Object[] defaultParams) {
      // Uses the target handler's type string, so parameters are checked against what that page
      // declares.
      return createHistoryItemInternal(tokenId, historyItemHandlerForToken(tokenId).getParamTypes(), params,
                                       defaultParams);
   }

   /**
    * tokenTypes holds one character per parameter position: S for String, L for Long or LongId, B
    * for Boolean. A null array or null entries are not checked, and fewer params than types is
    * allowed. For example, with "LS", {5L} passes, {"x"} fails at index 0, and three params fail
    * the length check.
    */
   private void checkParamsType(@Nonnull final HistoryToken tokenId, @Nonnull final String tokenTypes,
                                @CheckForNull final Object[] params) throws IllegalArgumentException {
      if (params == null) {
         return;
      }
      if (params.length > tokenTypes.length()) {
         throw new IllegalArgumentException("Expected no more than " + tokenTypes.length() + " parameters, but got " + params.length
                                                    + " while creating HistoryItem for ID " + tokenId);
      }

      for (int i = 0; i < params.length; i++) {
         final Object param = params[i];
         if (param != null) {
            switch (tokenTypes.charAt(i)) {
               case 'S':
                  if (!(param instanceof String)) {
                     throw new IllegalArgumentException("Parameter at index " + i + " has to be a String");
                  }
                  break;
               case 'L':
                  if (!(param instanceof Long) && !(param instanceof LongId)) {
                     throw new IllegalArgumentException("Parameter at index " + i + " has to be a long");
                  }
                  break;
               case 'B':
                  if (!(param instanceof Boolean)) {
                     throw new IllegalArgumentException("Parameter at index " + i + " has to be a Boolean");
                  }
                  break;
               // An unknown type character only throws at a position where a non-null param is
               // given.
               default:
                  throw new IllegalArgumentException("Unknown type identifier: " + tokenTypes.charAt(i));
            }

         }
      }

   }

   @Nonnull
   protected String createHistoryItemInternal(@Nonnull final HistoryToken tokenId, @Nonnull final String tokenTypes,
                                              @Nullable final Object[] params, @Nullable final Object[] defaultParams) {
      checkParamsType(tokenId, tokenTypes, params);
      // Checking happens first, so a mismatched parameter throws IllegalArgumentException before
      // any token text is built.
      return TokenUtilClient.createTokenWithDefaultParams(tokenId, tokenTypes, params, defaultParams);
   }

   @Nonnull
   public String createHistoryItem(@Nonnull final HistoryToken token, @Nonnull final Object... params) {
      return createHistoryItemInternal(token, params);
   }

   @Nonnull
   private String createHistoryItemInternal(@Nonnull final HistoryToken token, @Nonnull final Object[] params) {
      // Passes no default parameters.
      return createHistoryItemInternal(token, params, null);
   }

   /**
    * Creates a link to a specific page
    *
    * @param text the link text
    * @param asHtml if true, the text is treated as HTML, if false, as plain text
    * @param token the id of the page
    * @param params the parameters for the page
    * @return a disconnected link
    */
   public Hyperlink createLink(@Nonnull final String text, final boolean asHtml, @Nonnull final HistoryToken token,
                               @Nonnull final Object... params) {
      return createLinkInternal(text, asHtml, token, params);
   }

   private Hyperlink createLinkInternal(@Nonnull final String text, final boolean asHtml, @Nonnull final HistoryToken token,
                                        @Nonnull final Object[] params) {
      // The token is built eagerly, so a wrong parameter type throws when the link is created, not
      // when it is clicked.
      return new Hyperlink(text, asHtml, createHistoryItemInternal(token, params));
   }

   public Hyperlink createLinkInternal(@Nonnull final String text, @Nonnull final HistoryToken token, @Nonnull final Object[] params) {
      return createLinkInternal(text, false, token, params);
   }

   /**
    * Please prefer the way with URL encoded parameters!
    */
   @Deprecated
   public ClickHandler createNewItemHandler(@Nonnull final String historyItem) {
      return new ClickHandler() {

         @Override
         public void onClick(final ClickEvent event) {
            // GWT's History.newItem fires a value change, so the click takes the same path as any
            // other navigation.
            History.newItem(historyItem);
         }
      };
   }

   /**
    * Please prefer the way with the other parameter and param types!
    */
   @Deprecated
   public ClickHandler createNewItemHandler(@Nonnull final HistoryToken token, @Nonnull final Object... param) {
      return createNewItemHandler(createHistoryItemInternal(token, param));
   }

   /**
    * Bound to the state it was created for, because the handler may call back long after newer
    * navigation has replaced that state.
    */
   private final class PutWidgetInstance implements HistoryItemHandler.WidgetCreatedCallback {
      private final HistoryTokenState _newState;

      private PutWidgetInstance(final HistoryTokenState state) {
         this._newState = state;
      }

      @Override
      public void onWidgetCreated(final IsWidget widget) {
         final String newToken = _newState.getHistoryItem();
         final String currentToken = _currentState != null ? _currentState.getHistoryItem() : null;
         // Example: the user goes to A and then to B before A's widget arrives; A's callback
         // compares A with the current B and returns, leaving B's page untouched.
         if (!Objects.equals(currentToken, newToken)) {
            LoggingUtil.log(this,
                "HistoryManager: ignore onWidgetCreated of " + currentToken
                    + " since the current token changed to: " + newToken);
            return;
         }
         setWidget(widget, _newState);
         togglePageTypeCssClasses();
      }

      private void togglePageTypeCssClasses() {
         final PageType newPageType = getPageTypeForNewState();
         for (final PageType pageType : PageType.values()) {
            // setStyleName with a boolean adds the class for the chosen type and removes the
            // classes of all other types.
            RootPanel.get().setStyleName("page-type-" + pageType.name().toLowerCase(), pageType == newPageType);
         }
      }

      @Nonnull
      private PageType getPageTypeForNewState() {
         return PageType.DEFAULT;
      }

      /**
       * The handler showed a popup instead of a page. The next change is marked to be ignored
       * before History.back(), so the back navigation restores the previous URL without
       * re-rendering the previous page. The popup is then shown over it.
       */
      @Override
      public void onPopupCreated(final PopupPanel popup) {
         ignoreNextHistoryChange();
         History.back();
         popup.show();
         _clientFactory.eventManager().handleEvent(HistoryWidgetCreatedEvent.INSTANCE);
      }

      @Override
      public void onCreationFailed(final Throwable cause) {
         // Unlike onWidgetCreated, there is no staleness check here, so a late failure still
         // replaces the panel with the 404 widget.
         setWidget(new FourOhFourWidget(_clientFactory, cause), null);
      }
   }

   private void setCurrentTitle(@Nonnull final String title) {
      _clientFactory.pageTitleService().setPageTitle(title);
   }

   /**
    * Chains interceptors: the new one restores the previous one and returns false. Calling this
    * twice therefore skips rendering for two changes. The current state is still updated and
    * HistoryChangedEvent is still fired for a skipped change.
    */
   public void ignoreNextHistoryChange() {
      final HistoryInterceptor last = _historyInterceptor;
      _historyInterceptor = new HistoryInterceptor() {

         @Override
         public boolean onHistoryChanged(final String historyToken) {
            _historyInterceptor = last;
            return false;
         }
      };
   }

   private final class HistoryManagerWindowClosingHandler implements Window.ClosingHandler {
      @Override
      public void onWindowClosing(final Window.ClosingEvent event) {
         // A non-blank message makes the browser ask before closing or reloading the page.
         final String question = createHistoryChangeQuestion();
         if (!StringUtil.isBlank(question)) {
            event.setMessage(question);
         }
      }
   }

   public interface ConfirmHistoryChangeCallback {
      /**
       * @return true, if a confirm is needed on the history change.
       */
      boolean confirmNeeded();
   }

   @CheckForNull
   private String createHistoryChangeQuestion() {
      for (final ConfirmHistoryChangeCallback callback : _confirmHistoryChangeCallbacks) {
         if (callback.confirmNeeded()) {
            return _clientFactory.localizedMessages().basicConstants().confirmProceedWithUnsavedChanges();
         }
      }
      return null;
   }

   /**
    * Adding the same callback twice needs two removals, since ArrayList.remove drops one
    * occurrence. Removing after the list was cleared by navigation does nothing.
    */
   public HandlerRegistration confirmNextHistoryChange(final ConfirmHistoryChangeCallback callback) {
      _confirmHistoryChangeCallbacks.add(callback);
      return new HandlerRegistration() {
         @Override
         public void removeHandler() {
            _confirmHistoryChangeCallbacks.remove(callback);
         }
      };
   }

   private void cleanupConfirmHistoryChangeListener() {
      _confirmHistoryChangeCallbacks.clear();
   }

   private ConfirmPopup createConfirmLeavePagePopup(final String historyToken, final String question) {
      final BasicConstants basicConstants = _clientFactory.localizedMessages().basicConstants();

      final ClickHandler onLeave = new ClickHandler() {

         @Override
         public void onClick(final ClickEvent event) {
            // Clearing first makes createHistoryChangeQuestion return null on re-entry, so the
            // popup is not shown again.
            cleanupConfirmHistoryChangeListener();
            onHistoryChanged(historyToken);
         }
      };
      final ClickHandler onStay = new ClickHandler() {

         @Override
         public void onClick(final ClickEvent event) {
            // Restores the URL of the page still shown without firing a new history event, which
            // undoes the change the user declined.
            History.replaceItem(_currentState.getHistoryItem(), false);
         }
      };

      return ConfirmPopup.makeConfirmPopup(question, onLeave, onStay, basicConstants.leavePage(), basicConstants
          .stayOnPage());
   }

   /**
    * Entry point for every history change.
    */
   public void onHistoryChanged(final String historyToken) {
      final String previousOriginalToken = _currentOriginalToken;
      _currentOriginalToken = historyToken;
      final String fixedToken = fixEscapedExclamationMarks(_currentOriginalToken);
      // Writes the normalized token back into the URL without firing another event.
      History.replaceItem(fixedToken, false);
      final String tokenWithoutQueryParameters = removeQueryParameters(fixedToken);
      final boolean tokenHasQueryParameters = _currentOriginalToken.indexOf('?') != -1;
      final boolean previousTokenHasQueryParameters = previousOriginalToken != null && previousOriginalToken
          .indexOf('?') != -1;
      // Compared against the current item with its query already stripped, so only the path part
      // decides whether the page changed.
      final boolean tokenHasNotChanged = _currentState != null && tokenWithoutQueryParameters.equals(_currentState.getHistoryItem());
      /* Query parameters are not handled: if only they changed, nothing is done. */
      if ((tokenHasQueryParameters || previousTokenHasQueryParameters) && tokenHasNotChanged) {
         return;
      }
      // Catches only failures raised synchronously; asynchronous widget failures arrive through
      // PutWidgetInstance.onCreationFailed.
      try {
         handleNewHistoryToken(tokenWithoutQueryParameters);
      } catch (final RuntimeException e) {
         LoggingUtil.error(this, "Fehler im HistoryItemHandler, zeige 404", e);
         try {
            setWidget(new FourOhFourWidget(_clientFactory, e), null);
         } catch (final RuntimeException e2) {
            LoggingUtil.error(this, "OHA! Auch das 404 wirft eine Exception. Wir machen gar nichts und verschlucken die Exception",
                  e2);
         }
         // Fired after a failure as well, so listeners still see a completed change.
         _clientFactory.eventManager().handleEvent(HistoryChangedEvent.INSTANCE);
      }
   }

   @VisibleForTesting
   static String removeQueryParameters(final String historyToken) {
      // Cuts at the first '?': "a?b?c" becomes "a"; a token without '?' is returned unchanged.
      final int indexOfQuestionMark = historyToken.indexOf('?');
      final boolean hasQueryParameters = indexOfQuestionMark != -1;
      final String tokenWithoutQueryParameters;
      if (hasQueryParameters) {
         tokenWithoutQueryParameters = historyToken.substring(0, indexOfQuestionMark);
      } else {
         tokenWithoutQueryParameters = historyToken;
      }
      return tokenWithoutQueryParameters;
   }

   @Nonnull
   private native void replaceMostRecentHashForDeprecatedLink(final String oldToken, final String newToken) /*-{
        $wnd.location.replace($wnd.location.href.replace("#" + oldToken, "#" + newToken));
    }-*/;

   @VisibleForTesting
   static String fixEscapedExclamationMarks(final String historyToken) {
      // Only a leading escape is fixed: "%21foo" becomes "!foo", "/%21foo" becomes "/!foo", and
      // "a%21b" stays as it is.
      final boolean tokenStartsWithAnEscapedExclamationMark = historyToken.startsWith("%21");
      final boolean tokenStartsWithAnEscapedExclamationMarkAndASlash = historyToken.startsWith("/%21");

      if (tokenStartsWithAnEscapedExclamationMark) {
         return "!" + historyToken.substring(3);
      }
      if (tokenStartsWithAnEscapedExclamationMarkAndASlash) {
         return "/!" + historyToken.substring(4);
      }
      return historyToken;
   }

   @Nonnull
   private static String removeLeadingSlash(@Nonnull final String historyToken) {
      // Removes only one slash: "//x" becomes "/x".
      if (historyToken.startsWith("/")) {
         return historyToken.substring(1);
      }
      return historyToken;
   }

   private void handleNewHistoryToken(final String historyToken) {
      // Tokens starting with "." or "/." are in-page anchors. For example, with current item
      // "entity/5", "/.sec" becomes "entity/5#.sec", which replaces the URL and is loaded. With no
      // current page, only the event is fired.
      final boolean isLocalAnchor = historyToken.startsWith(".") || historyToken.startsWith("/.");
      if (!isLocalAnchor) {
         onHistoryChangedCall(historyToken);
      } else if (_currentState != null) {
         final String historyItem = _currentState.getHistoryItem();
         final String oldToken = removeLeadingSlash(historyToken);
         final String token = appendOrReplaceHash(historyItem, oldToken);
         History.replaceItem(token, false);
         onHistoryChangedCall(token);
      } else {
         _clientFactory.eventManager().handleEvent(HistoryChangedEvent.INSTANCE);
      }
   }

   @VisibleForTesting
   static String appendOrReplaceHash(final String historyItem, final String hash) {
      // Replaces any existing hash: ("a#x", "y") gives "a#y", and ("a", "y") gives "a#y".
      final int hashIndex = historyItem.indexOf('#');
      final String token;
      if (hashIndex > -1) {
         token = historyItem.substring(0, hashIndex);
      } else {
         token = historyItem;
      }
      return token + "#" + hash;
   }

   private void onHistoryChangedCall(final String historyToken) {
      // A pending confirmation defers everything to the popup; leaving then re-enters
      // onHistoryChanged, and staying restores the URL.
      final String question = createHistoryChangeQuestion();
      if (!StringUtil.isBlank(question)) {
         createConfirmLeavePagePopup(historyToken, question).show();
         return;
      }
      // Callbacks belong to the page being left, so the new page starts with none registered.
      cleanupConfirmHistoryChangeListener();
      newHistoryTokenState(historyToken, _currentState, newHistoryTokenState -> {
         this._currentState = newHistoryTokenState;
         // Reading the interceptor consumes it, because its onHistoryChanged puts back the one it
         // replaced.
         final boolean renderPage = _historyInterceptor == null || _historyInterceptor
             .onHistoryChanged(historyToken);
         if (renderPage) {
            // A null state means the token could not be resolved, so the 404 page is shown.
            if (newHistoryTokenState == null) {
               show404Page();
            } else {
               onHistoryChangedImpl(newHistoryTokenState);
            }
         }
         _clientFactory.eventManager().handleEvent(HistoryChangedEvent.INSTANCE);
      });
   }

   public void newHistoryTokenState(@Nonnull final String historyItem,
                                    @Nullable final HistoryTokenState previousState,
                                    final Consumer<HistoryTokenState> callback) {
      // The callback is invoked synchronously, and with null both for invalid items and for any
      // runtime failure while resolving.
      try {
         final HistoryTokenAndHandler tokenAndHandler = getTokenAndHandlerForHistoryItem(historyItem);
         // invalid history item:
         if (tokenAndHandler == null) {
            callback.accept(null);
            return;
         }
         final HistoryItemHandler handler = tokenAndHandler.getHandler();
         final TokenUtil.TokenIdAndParams tokenIdAndParams = tokenAndHandler.getToken();
         final HistoryTokenState newHistoryTokenState = new HistoryTokenState(historyItem, tokenIdAndParams, handler,
                                                                              previousState);
         callback.accept(newHistoryTokenState);
      } catch (final RuntimeException e) {
         callback.accept(null);
      }
   }

   @CheckForNull
   public HistoryTokenAndHandler getTokenAndHandlerForHistoryItem(@Nonnull final String historyItem) {
      // Parameters are typed with the handler's own types and defaults. An unknown token id, a
      // parse error or any runtime error gives null.
      try {
         final HistoryTokenParser parsed = TokenUtilClient.INSTANCE.parse(historyItem);
         final HistoryToken tokenId = parsed.getToken();
         if (tokenId == null) {
            return null;
         }
         final HistoryItemHandler handler = historyItemHandlerForToken(tokenId);
         final TokenUtil.TokenIdAndParams tokenIdAndParams = parsed
             .resolveTypedParams(handler.getParamTypes(), handler.getDefaultParams());
         return new HistoryTokenAndHandler(tokenIdAndParams, handler);
      } catch (final TokenUtil.TokenParseException e) {
         return null;
      } catch (final RuntimeException e) {
         return null;
      }
   }

   private void onHistoryChangedImpl(final HistoryTokenState state) {
      fullyLoad(state);
   }

   void fullyLoad(final HistoryTokenState state) {
      final HistoryItemHandler.WidgetCreatedCallback callback = new PutWidgetInstance(state);
      try {
         // Each load installs a new callback; a title from an earlier load fails the identity
         // check and is ignored, as are null titles.
         PageTitleCallback titleCallback = new PageTitleCallback() {
            @Override
            public void setPageTitle(final String pageTitle) {
               if (_currentPageTitleCallback == this && pageTitle != null) {
                  setCurrentTitle(pageTitle);
               }
            }
         };
         _currentPageTitleCallback = titleCallback;
         state.getHandler().createWidget(_clientFactory, state, callback, titleCallback); // NOPMD
      } catch (final RuntimeException e) {
         // A synchronous throw from createWidget goes through the same failure path as an
         // asynchronous one and shows the 404 page.
         callback.onCreationFailed(e);
      }
   }

   @VisibleForTesting
   static boolean onlyHashChanged(final TokenUtil.TokenIdAndParams current, final TokenUtil.TokenIdAndParams previous) {
      // True only when the token id and params are equal and the hash differs. For example,
      // "a/1#x" to "a/1#y" is true, "a/1" to "a/2" is false, and a missing previous state is
      // false.
      if (previous == null) {
         return false;
      }
      return Objects.equals(previous.getTokenId(), current.getTokenId()) && Objects
          .equals(previous.getParams(), current.getParams())
          && !Objects.equals(previous.getHash(), current.getHash());
   }

   private void show404Page() {
      // No cause is passed, unlike the 404 pages shown after a failure, and the title is set at
      // once.
      setWidget(new FourOhFourWidget(_clientFactory), null);
      final String pageTitle = I18nMediator.BASIC_CONSTANTS.pageTitle404();
      setCurrentTitle(pageTitle);
   }

   @CheckForNull
   public IsWidget getCurrentWidget() {
      return getPanel().getWidget();
   }

   /**
    * The app the page of the current history item belongs to. Entity pages and the start pages
    * count to the default entity app; null without a current item or for pages of no app.
    */
   @CheckForNull
   public CoreApp getCurrentApp() {
      if (_currentState == null) {
         return null;
      }
      final HistoryToken token = _currentState.getTokenIdAndParams().getTokenId();
      if (token == null) {
         return null;
      }
      // Any token not listed here belongs to no app and gives null.
      switch (token) {
         case SUPER_ADMIN_FUNCTIONS:
         case MODIFY_DEFAULT_ENTITY_DESIGN:
            return CoreApp.ADMIN;
         case DRIVE_PREVIEW:
            return CoreApp.DRIVE;
         case WIKI_EDITOR_VERSIONS:
            return CoreApp.WIKI;
         case PROFILE:
         case FRIENDS:
            return CoreApp.PEOPLE;
         case HOME:
         case START:
         case ENTITY:
         case ALL_ENTITIES:
         case ENTITY_VERSION_COMPARE:
         case MY_DRAFTS:
         case CONFIG_ENTITY:
            return CoreApp.ENTITY_DEFAULT;
         default:
            return null;
      }
   }

   @SuppressWarnings("synthetic-access")
   @Nonnull
   private HistoryItemHandler historyItemHandlerForToken(final HistoryToken token) {
      // Every handler lookup goes through the single HistoryHandlerForToken created in the
      // constructor.
      return _historyHandlerForToken.get(token);
   }

   @Override
   public void onValueChange(final ValueChangeEvent<String> event) {
      // GWT history value changes enter here and take the same path as direct onHistoryChanged
      // calls.
      onHistoryChanged(event.getValue());
   }

}
