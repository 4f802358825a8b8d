/*
 * Supplies an entity page component that shows a random selection of an entity's members, plus its
 * configuration widget. The handler is the single enum constant. getEntityComponentWidget places
 * one shared widget into each placeholder. That widget is built on the first call and re-pointed
 * at each later entity through setEntity. setEntity resets the label and actions, rewires the
 * inherited-members anchor, and asks the member service for random members. The person teasers are
 * replaced only when the reply belongs to the entity set last.
 */
package de.braretix.onx.common.presentation.client.ui.components;

import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.common.presentation.client.ErrorHandlingAsyncCallback;
import com.github.gwtbootstrap.client.ui.base.IconAnchor;
import com.google.common.collect.ImmutableList;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ClientFactoryImpl;
import de.braretix.onx.common.presentation.client.ui.EntityComponentHandler;
import de.braretix.onx.common.presentation.client.ui.InfoBoxWidget;
import de.braretix.onx.common.presentation.client.ui.JucoIconTypes;
import de.braretix.onx.common.presentation.client.ui.PersonTeaserCollectionWidget;
import de.braretix.onx.common.presentation.client.ui.PlaceHolder;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.container.presentation.client.presenter.InheritsPersonListOverlayPresenter;
import de.braretix.onx.container.presentation.client.ui.ComponentConfiguratorWidget;
import de.braretix.onx.container.presentation.shared.model.entityedit.ComponentConfigurationEntityEditModel;
import de.braretix.onx.container.shared.i18n.EntityConstants;
import de.braretix.onx.container.shared.model.ComponentPositionConfig;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.person.shared.model.PersonTeaserModel;

import javax.annotation.Nonnull;

public enum RandomEntityMembersComponent implements EntityComponentHandler
{
	/**
	 * The sole handler instance; callers use this constant rather than constructing handlers.
	 */
	INSTANCE;

	@Override
	public ComponentConfiguratorWidget getEntityComponentConfigWidget(
		final ComponentPositionConfig component,
		final EntityId entityId,
		final ComponentConfigurationEntityEditModel entityEditModel)
	{
		// Constants are looked up by the edited entity's type, so the configurator title matches
		// that kind of entity.
		final EntityConstants entityConstants =
			I18nMediator.getEntityConstantsByEntityType(entityEditModel.getEntityType());

		// Builds a configurator with no role settings, titled with the random-members text; the
		// remaining arguments are passed through unchanged.
		return ComponentConfiguratorWidget.withoutRoleConfig(
			entityConstants.randomMembersComponent(),
			component,
			entityEditModel,
			false);
	}

	/**
	 * Display widget; at most one instance exists at a time, held in the static field and handed
	 * out by create.
	 */
	private static class RandomEntityMembersComponentWidget extends
		InfoBoxWidget
	{
		/**
		 * Built by the first create call and reused afterwards, so the anchor, presenter and
		 * teaser collection below carry over from one entity to the next.
		 */
		private static RandomEntityMembersComponentWidget _instance;

		private final PersonTeaserCollectionWidget _personTeaserCollectionWidget =
			new PersonTeaserCollectionWidget();

		private final InheritsPersonListOverlayPresenter _inheritsPersonListOverlayPresenter =
			new InheritsPersonListOverlayPresenter();

		private final IconAnchor _showInheritMemberAnchor = new IconAnchor();

		/**
		 * Handle of the anchor's current click handler, kept so setEntity can remove it before
		 * adding one for the new entity; without the removal, one click would toggle popups for
		 * every entity shown before.
		 */
		private HandlerRegistration _inheritClickHandlerRegistration;

		/**
		 * Entity passed to the latest setEntity; the success callback compares against it by
		 * identity to drop replies for earlier entities.
		 */
		private EntityDetails _currentEntity;

		public RandomEntityMembersComponentWidget(
			@Nonnull final EntityDetails entity)
		{
			_showInheritMemberAnchor.setIcon(JucoIconTypes.ALL);
			_showInheritMemberAnchor.addStyleName("inherit-member-trigger");
			// The anchor sits inside the teaser collection, so it is shown alongside the persons.
			_personTeaserCollectionWidget.add(_showInheritMemberAnchor);

			setContent(_personTeaserCollectionWidget);

			setEntity(entity);
		}

		@Nonnull
		public static RandomEntityMembersComponentWidget create(
			@Nonnull final EntityDetails entity)
		{
			// Example: create(A) builds the widget for A; a later create(B) returns the same
			// object, now loading B, and it is moved into the new placeholder.
			if (_instance == null)
			{
				_instance = new RandomEntityMembersComponentWidget(entity);
			}
			else
			{
				_instance.setEntity(entity);
			}

			return _instance;
		}

		public void setEntity(@Nonnull final EntityDetails entity)
		{
			_currentEntity = entity;
			// Drops actions added for the previous entity before the widget is reused.
			clearActions();

			final EntityConstants entityConstants =
				I18nMediator.getEntityConstantsByEntityType(entity.getType());

			setLabel(new Label(entityConstants.members()));

			if (_inheritClickHandlerRegistration != null)
			{
				_inheritClickHandlerRegistration.removeHandler();
				_inheritClickHandlerRegistration = null;
			}

			// The anchor stays in the collection in both branches; only its visibility and handler
			// change.
			if (entity.isShowInheritedMembers())
			{
				_showInheritMemberAnchor.setText(entityConstants.inheritedMembers());
				_showInheritMemberAnchor.setTitle(entityConstants.inheritedMembers());
				_showInheritMemberAnchor.setVisible(true);
				_inheritClickHandlerRegistration =
					_showInheritMemberAnchor.addClickHandler(new ClickHandler()
					{
						@Override
						public void onClick(final ClickEvent event)
						{
							// Toggles the inherited-members popup for the entity captured in this
							// closure, positioned at the anchor, so a second click closes it
							// again.
							_inheritsPersonListOverlayPresenter.togglePopup(
								entity.getId(),
								InheritsRole.INHERIT_MEMBERS,
								true,
								_showInheritMemberAnchor);
						}
					});
			}
			else
			{
				_showInheritMemberAnchor.setVisible(false);
			}

			// The request is asynchronous. The previous entity's persons stay visible until the
			// answer arrives, and on failure they stay. If calls overlap, only the answer for the
			// entity set last is shown.
			ClientFactoryImpl
				.INSTANCE
				.entityMemberClientFactory()
				.clientService()
				.getRandomMembers(
					entity.getId(),
					new ErrorHandlingAsyncCallback<ImmutableList<PersonTeaserModel>>()
					{
						@Override
						public void handleSuccess(
							final ImmutableList<PersonTeaserModel> result)
						{
							// Example: setEntity(A) then setEntity(B); if A's reply arrives
							// afterwards, _currentEntity is B and the reply is ignored.
							if (_currentEntity != entity)
							{
								return;
							}
							// Clearing first makes the result replace the shown persons rather
							// than append to them.
							_personTeaserCollectionWidget.clearPersons();
							_personTeaserCollectionWidget.addPersons(result);
						}
					});
		}
	}

	@Override
	public void getEntityComponentWidget(
		final ClientFactory clientFactory,
		final PlaceHolder placeHolder,
		final ComponentModel componentModel,
		final EntityDetails entity)
	{
		// Every placement receives the same widget object, updated for this entity.
		placeHolder.replace(RandomEntityMembersComponentWidget.create(entity));
	}
}
