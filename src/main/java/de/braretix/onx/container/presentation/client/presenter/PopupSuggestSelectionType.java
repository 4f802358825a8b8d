package de.braretix.onx.container.presentation.client.presenter;

/**
 * What the suggest box of a person selection popup searches for: single persons, or entities whose
 * members are added.
 */
public enum PopupSuggestSelectionType {
    PERSON,
    ENTITY
}
