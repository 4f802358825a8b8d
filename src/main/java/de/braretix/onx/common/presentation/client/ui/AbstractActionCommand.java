/*
 * Turns a clickable widget into a command that runs an asynchronous action on a fixed data object
 * when the widget is clicked. Before it runs, the command may ask for confirmation in a popup. On
 * success it shows an optional message and then calls the registered success handlers in the order
 * they were added. Subclasses supply the action and both texts, and a null text skips that step.
 */
package de.braretix.onx.common.presentation.client.ui;

import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.util.client.LoggingUtil;
import com.ellebex.toro.util.client.WidgetUtil;
import com.google.common.collect.Lists;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

import javax.annotation.Nonnull;

public abstract class AbstractActionCommand<T, U> extends Composite {
    protected final T _dataObject;
    private final List<ActionCommandSuccessHandler<T, U>> _afterSuccessHandlers = Lists.newArrayList();

    /**
     * The widget becomes this composite's wrapped widget, so it must not already be in use
     * elsewhere.
     */
    protected <W extends Widget & HasClickHandlers> AbstractActionCommand(final W widget, final T dataObject) {
        _dataObject = dataObject;
        widget.addClickHandler(new ClickHandler() {
            @Override
            public void onClick(final ClickEvent event) {

                final String confirmQuestionText = getConfirmQuestionText();
                if (confirmQuestionText != null) {
                    final ConfirmPopup popup = ConfirmPopup.makeConfirmPopup(confirmQuestionText, new ClickHandler() {
                        @Override
                        public void onClick(final ClickEvent clickEvent) {
                            doCommand();
                        }

                    });
                    // If the popup reports that it was not shown, for example because confirmation
                    // is switched off, the command runs at once instead of waiting for the popup's
                    // click.
                    final boolean popupWasShown = popup.showIfNotDeactivated();
                    if (!popupWasShown) {
                        doCommand();
                    }
                } else {
                    doCommand();
                }
            }
        });

        // initWidget must be called once in the constructor, after the click handler is attached
        // to the widget.
        initWidget(widget);
    }

    protected abstract void doCommand(T dataObject, @Nonnull final AsyncCallback<U> callback);

    private void doCommand() {
        try {
            doCommand(_dataObject, new ErrorHandlingAsyncCallback<U>() {
                @Override
                public void handleSuccess(final U result) {

                    final String actionSucceedText = getActionSucceedText();
                    if (actionSucceedText != null) {
                        WidgetUtil.showPopUp(2, actionSucceedText);
                    }

                    // Handlers run only on success, after the optional message, and each receives
                    // the original data object together with the result.
                    for (final ActionCommandSuccessHandler<T, U> handler : _afterSuccessHandlers) {
                        handler.afterSuccess(_dataObject, result);
                    }

                }
            });
        } catch (final RuntimeException ex) {
            // Only exceptions thrown synchronously while the command starts are caught and logged
            // here. Asynchronous failures go to the error-handling callback.
            LoggingUtil.error(this, ex.toString());
        }
    }

    public void addSuccessHandler(final ActionCommandSuccessHandler<T, U> handler) {
        _afterSuccessHandlers.add(handler);
    }

    protected abstract String getConfirmQuestionText();

    protected abstract String getActionSucceedText();

}
