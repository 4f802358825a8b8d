/*
 * Minimal view of a wiki version: its id and version number.
 */
package de.braretix.onx.wikieditor.shared.model;

import java.io.Serializable;

public interface WikiVersionTeaser extends Serializable
{

    public WikiVersionId getId();

    public int getVersion();

}
