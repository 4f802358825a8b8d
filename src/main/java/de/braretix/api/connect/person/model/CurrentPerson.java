/*
 * Person extended with an optional tenant id and a terms-acceptance status. The nested enum's
 * getStatus derives that status from a stored DBPerson and the admin Settings. The constructor
 * takes the status as an argument and forwards every other field to Person unchanged.
 */
package de.braretix.api.connect.person.model;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.google.common.collect.ImmutableList;

import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.person.model.DBPerson;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class CurrentPerson extends Person {

  private static final long serialVersionUID = 1L;

  @ParametersAreNonnullByDefault
  public enum TermsAcceptanceStatus {
    ACCEPTED, NOT_ACCEPTED, REQUIRED_ACCEPTANCE;

    @Nonnull
    public static TermsAcceptanceStatus getStatus(Settings settings, DBPerson p) {
      // Boolean.TRUE.equals treats a null flag like false without unboxing it, and only an
      // explicit true yields ACCEPTED.
      if (Boolean.TRUE.equals(p.getTermsAccepted())) {
        return ACCEPTED;
      }
      // Otherwise the setting decides: a person with a false or missing acceptance gets
      // REQUIRED_ACCEPTANCE when acceptance is required, and NOT_ACCEPTED when it is not.
      return settings.isTermsAcceptanceRequired() ? REQUIRED_ACCEPTANCE : NOT_ACCEPTED;
    }
  }

  private final TermsAcceptanceStatus _termsAcceptanceStatus;

  private final TenantId _tenantId;

  public CurrentPerson(ProfileId personId,
          @Nullable TenantId tenantId,
          String fullname,
          @Nullable String firstname,
          @Nullable String lastname,
          @Nullable String imageUrl,
          @Nullable String imageUrlPattern,
          @Nullable String language,
          @Nullable ImmutableList<String> activeComponentTypes,
          boolean visible,
          @Nullable Boolean activated,
          @Nullable Boolean blocked,
          boolean deleted,
          TermsAcceptanceStatus termsAcceptanceStatus) {
    super(personId, fullname, firstname, lastname, imageUrl, imageUrlPattern, language, activeComponentTypes, visible, activated, blocked, deleted);
    // May be null, which is why getTenantId is marked @CheckForNull.
    _tenantId = tenantId;
    _termsAcceptanceStatus = termsAcceptanceStatus;
  }

  @Nonnull
  public TermsAcceptanceStatus getTermsAcceptanceStatus() {
    return _termsAcceptanceStatus;
  }

  @CheckForNull
  public TenantId getTenantId() {
    return _tenantId;
  }

}
