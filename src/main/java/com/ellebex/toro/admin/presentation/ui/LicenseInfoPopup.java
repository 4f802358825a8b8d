/*
 * Builds a closable dialog that shows the license's domains, expiry date, and total, used and
 * remaining user counts, each as one label. The constructor reads every value from the LicenseInfo
 * once, when the dialog is built. userCountText turns the special counts into messages:
 * Integer.MAX_VALUE becomes unlimited and 0 becomes unlicensed. remainingText reuses userCountText
 * for those counts and only subtracts for real limits.
 */
package com.ellebex.toro.admin.presentation.ui;

import com.ellebex.toro.common.shared.model.DateWithoutTimezone;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.Label;

import de.braretix.onx.administration.shared.i18n.AdministrationMessages;
import de.braretix.onx.common.presentation.client.ClientFactory;
import de.braretix.onx.common.presentation.client.ui.JCButton;
import de.braretix.onx.common.presentation.client.ui.JCDialogBox;
import de.braretix.onx.license.shared.model.LicenseInfo;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Shows the domains, the expiry and the user counts of the installed license. A license without
 * user limit reports Integer.MAX_VALUE users; an invalid one reports 0.
 */
@ParametersAreNonnullByDefault
public class LicenseInfoPopup extends JCDialogBox {

	public LicenseInfoPopup(final LicenseInfo licenseInfo, final ClientFactory clientFactory) {
		super(true, true, clientFactory.localizedMessages().administration().licenseInformation());
		addStyleName("license-info-popup");
		final AdministrationMessages messages = clientFactory.localizedMessages().administration();

		final FlowPanel content = new FlowPanel();
		final String domains = licenseInfo.getDomains();
		content.add(new Label(messages.licenseForDomains(domains != null ? domains : messages.unlicensed())));

		final DateWithoutTimezone expiry = licenseInfo.getExpiry();
		// Without an expiry date, a maximum user count of 0 marks the install as unlicensed, and
		// any other count as unlimited in time; for example, no expiry with a maximum of 50 shows
		// the unlimited message.
		final String expiryText = expiry != null ? clientFactory.dateFormatter().formatDate(expiry)
				: (licenseInfo.getMaxUserLicense() == 0 ? messages.unlicensed() : messages.licenseUnlimited());
		content.add(new Label(messages.licenseExpirationDate(expiryText)));

		content.add(new Label(messages.totalUserLicense(userCountText(licenseInfo.getMaxUserLicense(), messages))));
		content.add(new Label(messages.usedUserLicense(licenseInfo.getUsedUserLicense())));
		content.add(new Label(messages.remainingUserLicense(remainingText(licenseInfo, messages))));
		setContent(content);

		addButton(new JCButton(clientFactory.localizedMessages().basicConstants().close(), new ClickHandler() {
			@Override
			public void onClick(final ClickEvent event) {
				hide();
			}
		}));
	}

	@Nonnull
	private static String userCountText(final int count, final AdministrationMessages messages) {
		// Integer.MAX_VALUE is checked before 0 so that each special count gets its own message,
		// and only a real limit is printed as a number.
		if (count == Integer.MAX_VALUE) {
			return messages.licenseUnlimited();
		}
		if (count == 0) {
			return messages.unlicensed();
		}
		return String.valueOf(count);
	}

	/**
	 * Licensed minus used users, at least 0.
	 */
	@Nonnull
	private static String remainingText(final LicenseInfo licenseInfo, final AdministrationMessages messages) {
		final int max = licenseInfo.getMaxUserLicense();
		// The special counts go to userCountText, so the remaining line shows the same unlimited
		// or unlicensed text instead of a meaningless subtraction such as Integer.MAX_VALUE minus
		// the used count.
		if (max == Integer.MAX_VALUE || max == 0) {
			return userCountText(max, messages);
		}
		// The result is clamped at 0, so more used than licensed users (for example 10 licensed
		// and 12 used) shows 0 rather than -2.
		return String.valueOf(Math.max(0, max - licenseInfo.getUsedUserLicense()));
	}
}
