package de.braretix.onx.container.shared.model;

import com.google.common.base.Optional;

import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.common.shared.model.component.StaticComponentType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The parts of an entity whose HTML text can hold anchors that links may point to: the description and the text
 * components. The constant name is what is stored with the anchors.
 */
public enum EntityAnchorComponent {

	DESCRIPTION(null),
	WIKI_EDITOR(StaticComponentType.WIKI_EDITOR),
	MULTI_WIKI(StaticComponentType.MULTI_WIKI),
	RAW_EDITOR1(StaticComponentType.RAW_EDITOR1),
	RAW_EDITOR2(StaticComponentType.RAW_EDITOR2),
	RAW_EDITOR3(StaticComponentType.RAW_EDITOR3),
	RAW_EDITOR4(StaticComponentType.RAW_EDITOR4);

	@CheckForNull
	private final StaticComponentType _componentType;

	private EntityAnchorComponent(@Nullable final StaticComponentType componentType) {
		_componentType = componentType;
	}

	/**
	 * @return the anchor component that stands for the given component type, absent if the type holds no anchors
	 */
	@Nonnull
	public static Optional<EntityAnchorComponent> fromComponentType(@Nullable final ComponentType componentType) {
		if (componentType != null) {
			for (final EntityAnchorComponent component : values()) {
				if (componentType.equals(component._componentType)) {
					return Optional.of(component);
				}
			}
		}
		return Optional.absent();
	}

	/**
	 * @return the constant of the given name, or null if the name is null or names no constant
	 */
	@CheckForNull
	public static EntityAnchorComponent safeValueOf(@Nullable final String name) {
		if (name == null) {
			return null;
		}
		try {
			return valueOf(name.trim());
		} catch (final IllegalArgumentException e) {
			return null;
		}
	}
}
