package de.braretix.onx.translation.business;

import de.braretix.onx.container.shared.model.TenantId;

public interface TranslationService {

  /**
   * Reports whether translation may be used for the given tenant.
   */
  boolean isTranslationEnabled(final TenantId tenantId);
}
