/*
 * Produces the widget shown in each entity tab by visiting the tab kind, always for the entity
 * currently held. Survey and information tabs get a new presenter view on every visit, and most
 * other tabs get an empty FlowPanel. The documents tab keeps one drive folder app and reuses it
 * until the held entity's id differs from the app's root item. Separator, print preview and
 * archived content tabs are not supported and throw. setEntity changes the entity for later visits
 * without creating a new creator.
 */
package de.braretix.onx.container.presentation.client.ui;

import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.IsWidget;

import de.braretix.onx.appswitcher.shared.model.CoreApp;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.container.presentation.client.EntityChangedEvent;
import de.braretix.onx.container.presentation.client.presenter.InformationTabPresenter;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityTabVisitor;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.StaticEntityTab;
import de.braretix.onx.drive.presentation.client.JustDriveFolderApp;
import de.braretix.onx.survey.presentation.client.ui.presenters.SurveyListPresenter;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Creates the content for the tabs
 */
@ParametersAreNonnullByDefault
public class EntityTabContentCreator implements EntityTabVisitor<IsWidget> {

    /**
     * Not final so setEntity can point later visits at another entity; each visit reads it at call
     * time.
     */
    private EntityDetails _entity;

    private final ClientFactory _clientFactory;

    // reused as long as the root item stays the current entity
    private JustDriveFolderApp _driveApp;

    public EntityTabContentCreator(final EntityDetails entity, final ClientFactory clientFactory) {
        _entity = entity;
        _clientFactory = clientFactory;
    }

    @Override
    public IsWidget visitChildEntities(final EntityType entityType) {

        return new FlowPanel();
    }

    @Override
    public IsWidget visitSurveys() {
        // A new presenter is built on every visit, so repeated visits do not share a survey view.
        final SurveyListPresenter presenter = new SurveyListPresenter(_entity.getId(), _clientFactory.surveyClientFactory(),
                _clientFactory.surveyClientFactory().i18nConstants());
        return presenter.getView();
    }

    @Override
    public IsWidget visitMember() {
        return new FlowPanel();
    }

    @Nonnull
    private IsWidget getNoResultViewEvents(final EntityType entityType) {
        return new FlowPanel();

    }

    @Override
    public IsWidget visitPictures() {
        return new FlowPanel();
    }

    @Override
    public IsWidget visitVideos() {
        return new FlowPanel();
    }

    @Override
    public IsWidget visitDashboard() {
        return new FlowPanel();
    }

    @Override
    public IsWidget visitInformation() {
        return new InformationTabPresenter(_clientFactory, _entity).getView();
    }

    @Override
    public IsWidget visitHierarchy() {
        // TODO: Hierarchy
        return new FlowPanel();
    }

    @Override
    public IsWidget visitDocuments() {
        EntityId entityId = _entity.getId();

        // The drive app is rebuilt only when none exists or its root differs from the current
        // entity; for example, root X with the entity now Y creates a new app, while root X with
        // entity X returns the same one.
        if (_driveApp == null || !_driveApp.getRootItemId().equals(entityId)) {
            CoreApp app = _entity.getApp();
            // The documents tab's history token is the base the drive app builds its own
            // navigation history on.
            String historyBaseName = EntityOverviewHandler.token(entityId, StaticEntityTab.DOCUMENTS);
            // The callback reads _entity when it runs, so it raises the change event for whatever
            // entity is held at that moment.
            _driveApp = new JustDriveFolderApp(app, entityId, historyBaseName, () -> {
                _clientFactory.eventManager().handleEvent(new EntityChangedEvent(_entity.getId(), _entity.getType()));
            });
        }

        return _driveApp;
    }

    /**
     * These tab kinds have no content, so callers must not ask this visitor for them.
     */
    @Override
    public IsWidget visitSeparator() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IsWidget visitPrintPreview() {
        throw new UnsupportedOperationException();
    }

    @Override
    public IsWidget visitArchivedContent() {
        throw new UnsupportedOperationException();
    }

    /**
     * The next visitDocuments keeps the existing drive app only if the new entity has the same id
     * as its root item.
     */
    public void setEntity(final EntityDetails entity) {

        _entity = entity;
    }
}
