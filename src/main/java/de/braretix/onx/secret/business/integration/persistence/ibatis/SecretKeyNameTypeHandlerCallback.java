/*
 * Binds the shared enum type handler base to SecretKeyName by passing it the enum class, so iBATIS
 * mappings can convert that key type.
 */
package de.braretix.onx.secret.business.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.ibatis.AbstractEnumByNameTypeHandlerCallback;
import de.braretix.onx.secret.business.SecretKeyName;

public class SecretKeyNameTypeHandlerCallback extends AbstractEnumByNameTypeHandlerCallback<SecretKeyName> {

    public SecretKeyNameTypeHandlerCallback() {
        super(SecretKeyName.class);
    }

}
