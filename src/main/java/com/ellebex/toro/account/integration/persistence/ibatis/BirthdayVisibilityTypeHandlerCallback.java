/*
 * Converts BirthdayVisibility for the persistence layer by passing the enum class to the shared
 * base handler, which does the conversion.
 */
package com.ellebex.toro.account.integration.persistence.ibatis;

import com.ellebex.toro.account.shared.model.settings.BirthdayVisibility;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractEnumByNameTypeHandlerCallback;

public class BirthdayVisibilityTypeHandlerCallback extends
        AbstractEnumByNameTypeHandlerCallback<BirthdayVisibility> {

    public BirthdayVisibilityTypeHandlerCallback() {
        super(BirthdayVisibility.class);
    }
}
