package de.braretix.onx.document.shared.model;

/**
 * Describes different options for ordering documents.
 */
public enum DocumentOrder {
    /**
     * The trailing comma is legal Java, so a constant can be appended without touching this line.
     */
    DATE, FILENAME, UPLOADED_BY,
}
