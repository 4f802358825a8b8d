package de.braretix.onx.common.shared.model;

/**
 * Kind of content a BadgeField holds. It takes part in BadgeField equality and hashing.
 */
public enum BadgeFieldType {
    VALUES,
    SELECT_VALUES,

    TREE_SELECT_VALUES,

}
