/*
 * Declares the translatable texts that count further notifications, keyed under
 * "NotificationPush/" with English defaults. The singular and plural forms are separate keys, and
 * {0} in the plural form is filled from count.
 */
package de.braretix.onx.notificationpush.i18n;

import de.braretix.gwt.i18n.dynamic.client.DynamicI18n;
import de.braretix.onx.common.shared.property.marker.DynamicPropertyMessages;
import de.braretix.propeye.property.Properties;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
@Properties.KeyPrefix("NotificationPush/")
@DynamicI18n.DynamicI18nDictionaryName("NotificationPush")
public interface NotificationPushMessages extends DynamicPropertyMessages {

    @Properties.DefaultValue("1 more notification")
    @Nonnull
    String oneMoreNotification();

    @Properties.DefaultValue("{0} more notifications")
    @Nonnull
    String moreNotifications(int count);

}
