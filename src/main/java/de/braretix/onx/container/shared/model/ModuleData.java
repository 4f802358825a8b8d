/*
 * Serializable module payload that can report whether it holds any data.
 */
package de.braretix.onx.container.shared.model;

import java.io.Serializable;

public interface ModuleData extends Serializable
{
    boolean hasData();
}
