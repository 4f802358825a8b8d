/*
 * Pairs a role with how the app is placed for it, and Jackson serializes the pair as role and
 * placementType. The role is either ALL or a string that parsed as a user group id, and the type
 * comes from the legacy visibility mapping.
 */
package de.braretix.onx.ada.migration;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;

import de.braretix.onx.ada.model.AppPlacementType;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class AdaAppPlacementMigrationDto
{
   @JsonProperty( "role" )
   private final String _role;
   @JsonProperty( "placementType" )
   private final AppPlacementType _placementType;

   @JsonCreator
   AdaAppPlacementMigrationDto(
      final String role, final AppPlacementType placementType )
   {
      this._role = role;
      this._placementType = placementType;
   }

   public String getRole()
   {
      return this._role;
   }

   @Override
   public String toString()
   {
      return MoreObjects.toStringHelper( this )
         .add( "role", this._role )
         .add( "placementType", this._placementType )
         .toString();
   }
}
