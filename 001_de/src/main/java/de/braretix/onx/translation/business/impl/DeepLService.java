package de.braretix.onx.translation.business.impl;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenant.business.TenantService;
import de.braretix.onx.translation.business.TranslationService;

import java.util.NoSuchElementException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeepLService implements TranslationService {

  @Autowired
  private TenantService _tenantService;

  @Override
  public boolean isTranslationEnabled(final TenantId tenantId) {
    // An unknown tenant throws NoSuchElementException instead of returning false.
    final var deeplKey = _tenantService.getTenantById(tenantId)
      .orElseThrow(() -> new NoSuchElementException("TenantId " + tenantId + " not found"))
      .getDeeplKey();

    // A null, empty or whitespace-only key counts as no key, so translation stays disabled.
    return deeplKey != null && !deeplKey.isBlank();
  }
}
