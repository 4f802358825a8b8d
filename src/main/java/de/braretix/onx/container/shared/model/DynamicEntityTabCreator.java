/*
 * A single creator registered under the name "CHILD" that builds a ChildEntityTab from an
 * EntityType constant name; valueOf throws on unknown names.
 */
package de.braretix.onx.container.shared.model;

public enum DynamicEntityTabCreator implements EntityTabCreator<ChildEntityTab> {
    CHILD_ENTITIES {
        @Override
        public String getName() {
            return "CHILD";
        }

        @Override
        public ChildEntityTab create(String value) {
            return new ChildEntityTab(EntityType.valueOf(value));
        }
    }
}
