package de.braretix.onx.ada.integration.persistence;

import com.ellebex.toro.mybatis.toolbox.type.StringBasedTypeHandler;

import de.braretix.onx.ada.model.AdaExternalAppConfigClient;

import java.util.Set;

/**
 * This {@link org.apache.ibatis.type.TypeHandler} handles converting database String values into a Set of enums.
 */
public class AdaExternalAppSettingsClientTypeHandler extends StringBasedTypeHandler<Set<AdaExternalAppConfigClient>> {
  /**
   * fromString reads the stored text and toString writes it. The two must round-trip, or saved
   * clients change on reload.
   */
  public AdaExternalAppSettingsClientTypeHandler() {
    super(AdaExternalAppConfigClient::fromString,
          AdaExternalAppConfigClient::toString
    );
  }
}
