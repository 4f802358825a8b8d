/*
 * MyBatis type handler registered for the string-backed ids AdaAppId, AppId and DriveDocumentId.
 */
package de.braretix.onx.mybatis.typehandler;

import com.ellebex.toro.mybatis.toolbox.type.StringBasedTypeHandler;

import de.braretix.onx.ada.model.AdaAppId;
import de.braretix.onx.common.shared.model.StringId;

import de.braretix.onx.app.model.AppId;
import de.braretix.onx.drive.shared.model.DriveDocumentId;
import org.apache.ibatis.type.MappedTypes;

@MappedTypes({ AdaAppId.class, AppId.class, DriveDocumentId.class })
public class StringIdTypeHandler<ID extends StringId> extends StringBasedTypeHandler<ID> {
    public StringIdTypeHandler(final Class<ID> clz) {
        // Gives the base handler the concrete id class and StringId::getId to extract the stored
        // string.
        super(clz, StringId::getId);
    }
}
