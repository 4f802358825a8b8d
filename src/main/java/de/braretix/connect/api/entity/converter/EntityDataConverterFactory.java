package de.braretix.connect.api.entity.converter;

import com.google.common.base.Function;

import de.braretix.connect.api.module.model.DynamicEntityAttribute;
import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.common.shared.model.attributes.DynamicAttributeConfig;
import de.braretix.onx.container.shared.model.EntityDynamicAttributeClientModel;
import de.braretix.onx.container.shared.model.EntityType;

import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Converts the dynamic attributes of entities of one type into their API form.
 */
@ParametersAreNonnullByDefault
public interface EntityDataConverterFactory {

  /**
   * The converter gives null for attributes the type does not configure and for those the filter
   * rejects. Person attributes come with teasers of the persons the viewer may see.
   */
  @Nonnull
  Function<EntityDynamicAttributeClientModel, DynamicEntityAttribute> converter(
          EntityType entityType, AuthorizationContext authContext,
          Predicate<DynamicAttributeConfig> attributeFilter);

}
