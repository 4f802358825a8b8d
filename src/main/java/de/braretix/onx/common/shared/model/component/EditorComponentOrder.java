/*
 * Lists seven static component types in a fixed sequence, each constant wrapping its
 * StaticComponentType. Declaration order sets the sequence seen through values() and ordinal(), so
 * reordering the constants changes it.
 */
package de.braretix.onx.common.shared.model.component;

import javax.annotation.Nonnull;

public enum EditorComponentOrder {
    MULTI_WIKI(StaticComponentType.MULTI_WIKI),
    WIKI_EDITOR(StaticComponentType.WIKI_EDITOR),
    ENTITY_INFO(StaticComponentType.INFO_WIDGET),
    RAW_EDITOR1(StaticComponentType.RAW_EDITOR1),
    RAW_EDITOR2(StaticComponentType.RAW_EDITOR2),
    RAW_EDITOR3(StaticComponentType.RAW_EDITOR3),
    RAW_EDITOR4(StaticComponentType.RAW_EDITOR4);

    private final StaticComponentType _componentType;

    private EditorComponentOrder(@Nonnull StaticComponentType componentType) {
        _componentType = componentType;
    }

    @Nonnull
    public StaticComponentType getComponentType() {
        return _componentType;
    }
}
