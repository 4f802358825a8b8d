/*
 * A typed string id for drive changes; the constructor passes the raw string to StringId
 * unchanged.
 */
package de.braretix.onx.container.shared.model;

import de.braretix.onx.common.shared.model.StringId;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class DriveChangeId extends StringId {

    private static final long serialVersionUID = 1L;

    public DriveChangeId(String id) {
        super(id);
    }

}
