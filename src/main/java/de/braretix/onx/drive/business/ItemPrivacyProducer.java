/*
 * Publishes per-item privacy rules, with one boolean expression for each DriveAction, along with
 * their removal, a readiness check and a hook for republishing.
 */
package de.braretix.onx.drive.business;

import de.braretix.onx.common.business.configfile.boolexpr.BoolExpr;
import de.braretix.onx.container.shared.model.ItemId;

import java.util.Map;

import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ItemPrivacyProducer {

	void sendDelete(ItemId target);

	boolean isReady();

	void send(ItemId id, Map<DriveAction, BoolExpr> boolExprMap);

	void republish(Runnable task);

}
