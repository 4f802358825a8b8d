/*
 * Builds an admin panel whose buttons depend on which actions the caller passes in. The
 * constructor runs four group builders in a fixed order; each builder makes a
 * SuperAdminControlGroup that attaches itself to the shared root panel only when its first widget
 * arrives. Most buttons hand an async callback to an AdminMediator or ImportMediator method and
 * report the outcome in a popup. Some buttons disable themselves while a request runs, one asks
 * for confirmation first, and the CSV export skips RPC and navigates the browser to a download
 * path.
 */
package com.ellebex.toro.account.presentation.ui;

import com.ellebex.toro.admin.presentation.ui.AdminMediator;
import com.ellebex.toro.admin.presentation.ui.LicenseInfoPopup;
import com.ellebex.toro.client.ui.ConfirmPopup;
import com.ellebex.toro.client.ui.MessagePopup;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.ellebex.toro.util.client.WidgetUtil;
import com.github.gwtbootstrap.client.ui.ControlGroup;
import com.github.gwtbootstrap.client.ui.ControlLabel;
import com.github.gwtbootstrap.client.ui.Controls;
import com.github.gwtbootstrap.client.ui.Icon;
import com.github.gwtbootstrap.client.ui.constants.IconType;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.gwt.user.client.ui.JucoTooltip;
import de.braretix.onx.administration.presentation.client.ui.ImportResultWidget;
import de.braretix.onx.administration.shared.i18n.AdministrationMessages;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.StaticAction;
import de.braretix.onx.license.shared.model.LicenseInfo;
import de.braretix.onx.migration.presentation.client.ImportMediator;
import de.braretix.onx.migration.shared.model.ImportResult;

import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Admin panel made of labelled groups. Each button appears only if allowedActions contains its
 * action. Groups that get no button are never rendered.
 */
@ParametersAreNonnullByDefault
public class SuperAdminFunctionsWidget extends Composite {

    /**
     * Inner, not static, so it can reach the enclosing widget's _clientFactory. It is created per
     * import click, and on either outcome it closes the "import started" popup that this click
     * opened.
     */
    @ParametersAreNonnullByDefault
    private class ImportFinishedCallback extends ErrorHandlingAsyncCallback<ImportResult> {
        private final JCDialogBox _importTriggeredPopup;

        /**
         * The popup may be null; hidePopup checks for that.
         */
        ImportFinishedCallback(@Nullable final JCDialogBox importTriggeredPopup) {
            // _clientFactory is set in the outer constructor before any click handler can run, so
            // it is already non-null when this callback is built.
            super(_clientFactory.popupHelper(), _clientFactory.clientLogger());
            _importTriggeredPopup = importTriggeredPopup;
        }

        @Override
        public void handleSuccess(final ImportResult result) {
            hidePopup();
            // On success the import result is shown in its own info popup, which gets the same
            // client factory.
            WidgetUtil.showPopUp(MessagePopup.TYPE_INFO,
                    new ImportResultWidget(result, _clientFactory));
        }

        private void hidePopup() {
            // Hides only a popup that is still shown, e.g. one the user has not already dismissed.
            if (_importTriggeredPopup != null && _importTriggeredPopup.isShown()) {
                _importTriggeredPopup.hide();
            }
        }

        @Override
        public void handleFailure(final Throwable cause) {
            // The started popup is hidden first, then the base class handles the failure as usual.
            hidePopup();
            super.handleFailure(cause);
        }
    }

    /**
     * Root widget of this composite. Every SuperAdminControlGroup appends its ControlGroup here,
     * so the order of groups on screen follows the order of their first add calls.
     */
    private final FlowPanel _panel = new FlowPanel();
    private final ClientFactory _clientFactory;

    /**
     * allowedActions is only read while the constructor runs and is not kept. Changing the set
     * afterwards adds or removes no buttons.
     */
    public SuperAdminFunctionsWidget(final ClientFactory clientFactory, final Set<Action> allowedActions) {
        this._clientFactory = clientFactory;
        // initWidget must come first: the style name and every control group attach to _panel.
        initWidget(_panel);

        addStyleName("superadmin-panel");

        // Call order fixes the order of the non-empty groups, because each group is appended to
        // _panel on its first button.
        addMainControls(allowedActions);
        addSyncControls(allowedActions);
        addImportControls(allowedActions);
        addMiscControls(allowedActions);
    }

    @Nonnull
    private LocalizedMessages localizedMessages() {
        return _clientFactory.localizedMessages();
    }

    /**
     * Messages are looked up through the client factory on every call instead of being cached in a
     * field.
     */
    @Nonnull
    private AdministrationMessages administrationMessages() {
        return localizedMessages().administration();
    }

    private void addImportControls(final Set<Action> allowedActions) {
        // The group is always created, but it adds nothing to the panel unless the permission
        // check below lets a button through.
        final SuperAdminControlGroup controls = createControlGroup(administrationMessages().importExportHeader());
        // Both import buttons depend on this one action.
        if (allowedActions.contains(StaticAction.ADMIN_IMPORT_EXTERNAL_PERSONS)) {
            final JCButton importBtn = new JCButton(administrationMessages().importUsers());
            importBtn.addClickHandler(clickEvent -> {
                // A new popup is opened per click, and that click's callback closes it.
                final JCDialogBox popup = WidgetUtil.showPopUp(MessagePopup.TYPE_SUCCESS, administrationMessages().importStarted());
                ImportMediator.getInstance().importExternalPersons(new ImportFinishedCallback(popup));
            });
            // This first add builds the labelled group and attaches it to _panel. The second
            // button then goes into the same Controls.
            controls.add(importBtn);

            final JCButton importExternalUserGroups = new JCButton(administrationMessages().importExternalUserGroups());
            importExternalUserGroups.addClickHandler(clickEvent -> {
                final JCDialogBox popup = WidgetUtil.showPopUp(MessagePopup.TYPE_SUCCESS, administrationMessages().importStarted());
                ImportMediator.getInstance().importExternalUserGroups(new ImportFinishedCallback(popup));
            });
            controls.add(importExternalUserGroups);
        }
    }

    /**
     * Creates its labelled ControlGroup lazily on the first non-null widget, so a group with no
     * allowed buttons adds nothing to the panel.
     */
    class SuperAdminControlGroup {

        private final String _name;
        /**
         * Stays null until the first non-null widget is added. A null value also means the group
         * is not yet on the panel.
         */
        private Controls _controls = null;

        SuperAdminControlGroup(final String name) {
            this._name = name;
        }

        /**
         * Null widgets are ignored and do not create the group.
         */
        void add(@Nullable final IsWidget w) {
            if (w == null) {
                return;
            }
            // On the first widget this builds a ControlGroup with a label showing _name, adds a
            // Controls container, and attaches the group to _panel. Later widgets go straight into
            // that same Controls.
            if (_controls == null) {
                ControlGroup group = new ControlGroup();
                ControlLabel controlLabel = new ControlLabel();
                // setInnerText puts the name in as text, so any markup characters in it are shown
                // literally.
                controlLabel.getElement().setInnerText(_name);
                group.add(controlLabel);
                _controls = new Controls();
                group.add(_controls);
                _panel.add(group);
            }
            _controls.add(w);
        }

        void addDebouncedButtonWithHelp(final String buttonText, final String successText, final String helpText,
                final Consumer<AsyncCallback<Void>> onClickConsumer) {
            // The info icon with the help tooltip goes right after the button in the same
            // Controls.
            addDebouncedButton(buttonText, onClickConsumer, anyVoid -> successText);
            JucoTooltip tooltip = new JucoTooltip(helpText);
            tooltip.setDirection(JucoTooltip.Direction.TOP);
            tooltip.add(new Icon(IconType.INFO_SIGN));
            add(tooltip);
        }

        void addDebouncedButton(final String buttonText, final String successText,
                final Consumer<AsyncCallback<Void>> onClickConsumer) {
            // The result of a Void call is ignored; the fixed success text is always shown.
            addDebouncedButton(buttonText, onClickConsumer, anyVoid -> successText);
        }

        <T> void addDebouncedButton(final String buttonText, final Consumer<AsyncCallback<T>> onClickConsumer,
                final Function<T, String> messageConverter) {
            // The generic core that the Void variants call. messageConverter turns the result of
            // the call into the success popup text. For example, the Void overloads pass anyVoid
            // -> successText, so a null Void result still gives the fixed text.
            final JCButton button = new JCButton(buttonText);
            button.addClickHandler(clickEvent -> {
                // Disabled while the request runs to block repeated clicks; both outcomes enable
                // it again.
                button.setEnabled(false);
                // Unlike ImportFinishedCallback, this callback passes null for both constructor
                // arguments instead of the client factory's popup helper and logger.
                onClickConsumer.accept(new ErrorHandlingAsyncCallback<T>(null, null) {
                    @Override
                    public void handleSuccess(final T result) {
                        button.setEnabled(true);
                        WidgetUtil.showPopUp(MessagePopup.TYPE_SUCCESS, messageConverter.apply(result));
                    }

                    @Override
                    public void handleFailure(final Throwable cause) {
                        button.setEnabled(true);
                        super.handleFailure(cause);
                    }
                });
            });
            // Like any add, this attaches the group to the panel if it is the group's first
            // widget.
            add(button);
        }


        void addConfirmButton(final String buttonText, final String confirmQuestion, final String successText,
                              final Consumer<AsyncCallback<Void>> action) {
            // The action runs only after the confirm popup is accepted. This button is not
            // disabled while the request runs, and failures get the base callback's default
            // handling.
            this.add(new JCButton(buttonText,
                    (ClickHandler) clickEvent -> ConfirmPopup.makeConfirmPopup(confirmQuestion, clickConfirmEvent -> {
                        // Built with the no-argument constructor, so handleFailure is the base
                        // class's own. Only success is overridden.
                        action.accept(new ErrorHandlingAsyncCallback<Void>() {
                            @Override
                            public void handleSuccess(final Void result) {
                                WidgetUtil.showPopUp(MessagePopup.TYPE_SUCCESS, successText);
                            }
                        });
                    }).show()));
        }
    }

    /**
     * Each call returns a new, unattached group. Nothing shows until a widget is added to it.
     */
    private SuperAdminControlGroup createControlGroup(final String name) {
        return new SuperAdminControlGroup(name);
    }

    /**
     * With ADMIN_KAFKA_ADMIN this group holds eight widgets, each sync button followed by its info
     * icon. Without it the group is never attached.
     */
    private void addSyncControls(final Set<Action> allowedActions) {
        final SuperAdminControlGroup controls = createControlGroup(administrationMessages().syncHeader());
        // All four sync buttons depend on this single action.
        if (allowedActions
                .contains(StaticAction.ADMIN_KAFKA_ADMIN)) {
            // In each method reference, AdminMediator.getInstance() is evaluated once, when the
            // reference is created here, not on each click.
            controls.addDebouncedButtonWithHelp(
                    administrationMessages().syncPermissions(),
                    administrationMessages().done(),
                    administrationMessages().syncPermissionsHelp(),
                    AdminMediator.getInstance()::syncAllPermissions);
            controls.addDebouncedButtonWithHelp(
                    administrationMessages().syncJustPeople(),
                    administrationMessages().done(),
                    administrationMessages().syncJustPeopleHelp(),
                    AdminMediator.getInstance()::syncJustPeople);
            controls.addDebouncedButtonWithHelp(
                    administrationMessages().syncConversationNodes(),
                    administrationMessages().done(),
                    administrationMessages().syncConversationNodesHelp(),
                    AdminMediator.getInstance()::syncConversationNodes);
            controls.addDebouncedButtonWithHelp(
                    administrationMessages().syncChatPermissions(),
                    administrationMessages().done(),
                    administrationMessages().syncChatPermissionsHelp(),
                    AdminMediator.getInstance()::syncChatPermissions);


        }
    }

    /**
     * This group has one button, gated by ADMIN_SYSTEM_ADMINISTRATION. Its success popup shows the
     * fixed "started" text, whatever the call returns.
     */
    private void addMiscControls(final Set<Action> allowedActions) {
        final SuperAdminControlGroup controls = createControlGroup(administrationMessages().miscHeader());
        if (allowedActions
                .contains(StaticAction.ADMIN_SYSTEM_ADMINISTRATION)) {
            controls.addDebouncedButton(
                    administrationMessages().runDriveHistoryCompactionJob(),
                    administrationMessages().driveHistoryCompactionJobStarted(),
                    AdminMediator.getInstance()::runDriveHistoryCompactionJob);
        }
    }

    /**
     * Up to five buttons from four separate actions. For example, if allowedActions holds only
     * ADMIN_CSV_EXPORT, this group shows its header and just the export button.
     */
    private void addMainControls(final Set<Action> allowedActions) {
        final SuperAdminControlGroup controls = createControlGroup(administrationMessages().mainHeader());
        if (allowedActions
                .contains(StaticAction.ADMIN_FLUSH_CACHE)) {
            controls.addConfirmButton(administrationMessages().flushCaches(),
                administrationMessages().flushCachesQuestion(),
                administrationMessages().flushCachesDone(),
                AdminMediator.getInstance()::flushCache);
            // Gated by the same ADMIN_FLUSH_CACHE check as the flush button, but it runs at once
            // with no confirmation and disables itself while its request runs.
            controls.addDebouncedButton(administrationMessages().reloadOverrideLess(),
                                         administrationMessages().done(),
                                         AdminMediator.getInstance()::reloadOverrideLess);
        }
        if (allowedActions.contains(StaticAction.ADMIN_RELOAD_CONFIG)) {
            // A plain AsyncCallback is used, so a failure shows the raw exception message in a
            // popup.
            controls.add(new JCButton(
                    administrationMessages().reloadConfigFile(), (ClickHandler) clickEvent -> AdminMediator
                            .getInstance().reloadConfigFile(new AsyncCallback<Void>() {

                                @Override
                                public void onSuccess(final Void v) {
                                    WidgetUtil.showPopUp(MessagePopup.TYPE_SUCCESS, administrationMessages().reloadConfigFileDone());
                                }

                                @Override
                                public void onFailure(final Throwable e) {
                                    // The popup shows e.getMessage() as given, with no localized
                                    // text around it.
                                    WidgetUtil.showPopUp(MessagePopup.TYPE_ERROR, e.getMessage());
                                }
                            })));
        }
        if (allowedActions.contains(StaticAction.ADMIN_CSV_EXPORT)) {
            // No async callback is involved here. downloadFile sends the window to this relative
            // path, and the browser handles the response.
            JCButton exportBtn = new JCButton(administrationMessages().exportPlatformMembersCsv(),
                    (ClickHandler) clickEvent -> downloadFile("/toro/export/platformMembers"));
            controls.add(exportBtn);
        }
        // The license info button depends on the same action as the import controls.
        if (allowedActions.contains(StaticAction.ADMIN_IMPORT_EXTERNAL_PERSONS)) {
            // A new LicenseInfoPopup is built for each successful call. Failures show the
            // exception message, as the reload-config button does.
            controls.add(new JCButton(
                    administrationMessages().licenseInformation(), (ClickHandler) clickEvent -> AdminMediator
                    .getInstance().getLicenseInfo(new AsyncCallback<LicenseInfo>() {

                    @Override
                    public void onSuccess(final LicenseInfo licenseInfo) {
                        new LicenseInfoPopup(licenseInfo, _clientFactory)
                        		.show();
                    }

                    @Override
                    public void onFailure(final Throwable e) {
                        WidgetUtil.showPopUp(MessagePopup.TYPE_ERROR, e.getMessage());
                    }
                })));
        }

    }

    /**
     * Use JS instead of AsyncCallback and GWT.RPC to download a file.
     * @param url the url of the file to download
     */
    public native static void downloadFile(final String url) /*-{
        $wnd.location = url;
    }-*/;
}
