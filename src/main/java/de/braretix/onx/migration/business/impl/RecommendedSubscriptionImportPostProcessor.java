/*
 * Preset subscription import post processor that passes the RECOMMENDED subscription type and
 * false as the final flag to SubscriptionImportPostProcessor. All import behavior lives in that
 * superclass; this class only fixes those two arguments for any person import model type.
 */
package de.braretix.onx.migration.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.migration.MigrationSettings;

import de.braretix.onx.container.business.EntityService;
import de.braretix.onx.like.business.LikeReadDataService;
import de.braretix.onx.like.business.LikeWriteDataService;
import de.braretix.onx.like.shared.model.SubscriptionType;
import de.braretix.onx.migration.shared.server.model.PersonImportModel;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public class RecommendedSubscriptionImportPostProcessor<I extends PersonImportModel<?>> extends SubscriptionImportPostProcessor<I> {
    public RecommendedSubscriptionImportPostProcessor(final EntityService entityService,
                                               final LikeReadDataService likeReadService,
                                               final LikeWriteDataService likeWriteService,
                                               final MigrationSettings migrationSettings) {
        // The services and migration settings are passed through unchanged; only the last two
        // arguments are fixed here.
        super(entityService, likeReadService, likeWriteService, migrationSettings, SubscriptionType.RECOMMENDED, false);
    }
}
