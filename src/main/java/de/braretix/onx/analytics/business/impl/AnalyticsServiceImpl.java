/*
 * Spring service that passes both analytics calls straight through to the injected AnalyticsDAO
 * without adding logic. Defaults for unseen items and transactional behaviour are therefore
 * whatever the DAO provides.
 */
package de.braretix.onx.analytics.business.impl;

import com.google.common.collect.Multiset;

import de.braretix.onx.analytics.business.AnalyticsService;
import de.braretix.onx.analytics.integration.persistence.AnalyticsDAO;
import de.braretix.onx.container.shared.model.ItemId;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class AnalyticsServiceImpl implements AnalyticsService {

  /**
   * Set once by constructor injection and never replaced.
   */
  private final AnalyticsDAO _analyticsDAO;

  @Autowired
  public AnalyticsServiceImpl(AnalyticsDAO analyticsDAO) {
    _analyticsDAO = analyticsDAO;
  }

  @Override
  public int getItemViews(ItemId itemId) {
    return _analyticsDAO.getItemViews(itemId);
  }

  @Override
  public void increaseViewCounters(Multiset<? extends ItemId> items) {
    _analyticsDAO.increaseViewCounters(items);
  }
}
