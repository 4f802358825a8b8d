package de.braretix.onx.migration.shared.server.model;

/**
 * base Interface for import models.
 */
public interface ImportModel {

}
