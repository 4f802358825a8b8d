package de.braretix.onx.common.presentation.client.ui;

import com.google.common.base.Optional;

import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.components.RandomEntityMembersComponent;
import de.braretix.onx.common.shared.model.ComponentModel;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.DefaultComponentTypeVisitor;
import de.braretix.onx.container.shared.model.EntityDetails;
import de.braretix.onx.topnews.presentation.client.impl.TopNewsClientFactoryImpl;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Finds the handler of a component type of an entity page and lets it build the component. Only
 * the components built by this client have a handler; a place holder of any other component type
 * is left as it is.
 */
@ParametersAreNonnullByDefault
public class EntityComponentFactory {

	private final ClientFactory _clientFactory;

	private final EntityComponentHandler _topNewsHandler = new TopNewsClientFactoryImpl().componentHandler();

	public EntityComponentFactory(final ClientFactory clientFactory) {
		_clientFactory = clientFactory;
	}

	/**
	 * @return the handler of the component type, absent if this client builds no such component
	 */
	@Nonnull
	public Optional<EntityComponentHandler> getHandler(final ComponentType componentType) {
		return componentType.accept(new DefaultComponentTypeVisitor<Optional<EntityComponentHandler>>() {
			@Override
			public Optional<EntityComponentHandler> visitRandomMembers() {
				return Optional.<EntityComponentHandler> of(RandomEntityMembersComponent.INSTANCE);
			}

			@Override
			public Optional<EntityComponentHandler> visitTopNews() {
				return Optional.of(_topNewsHandler);
			}

			@Override
			protected Optional<EntityComponentHandler> visitDefault() {
				return Optional.absent();
			}
		});
	}

	/**
	 * Builds the widget of the component of the entity, possibly asynchronously, and puts it in
	 * the place holder.
	 */
	public void replacePlaceHolderWithEntityComponentWidget(final PlaceHolder placeHolder,
			final ComponentModel component, final EntityDetails entity) {
		final Optional<EntityComponentHandler> handler = getHandler(component.getType());
		if (handler.isPresent()) {
			handler.get().getEntityComponentWidget(_clientFactory, placeHolder, component, entity);
		}
	}
}
