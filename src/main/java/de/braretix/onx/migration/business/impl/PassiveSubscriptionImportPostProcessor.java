/*
 * A subscription post-processor fixed to passive subscriptions, usable with any person import
 * model type. All processing lives in the superclass; this class only chooses the constructor
 * arguments.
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
public class PassiveSubscriptionImportPostProcessor<I extends PersonImportModel<?>> extends SubscriptionImportPostProcessor<I> {
    public PassiveSubscriptionImportPostProcessor( EntityService entityService,
                                                   LikeReadDataService likeReadService,
                                                   LikeWriteDataService likeWriteService,
                                                   MigrationSettings migrationSettings ) {
        // Forwards the four dependencies unchanged and fixes the subscription type to PASSIVE and
        // the last flag to true.
        super( entityService, likeReadService, likeWriteService, migrationSettings, SubscriptionType.PASSIVE, true );
    }
}
