package de.braretix.onx.common.presentation.client;

import com.ellebex.toro.client.mediator.HistoryManager;

import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.CommonClientFactory;
import de.braretix.onx.common.presentation.client.ui.PopupHelper;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.logging.client.ClientLogger;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

@ParametersAreNonnullByDefault
public interface ClientFactory {

	@Nonnull
	EventManager eventManager();

	@Nonnull
	LocalizedMessages localizedMessages();

	@Nonnull
	PageTitleService pageTitleService();

	@Nonnull
	CommonClientFactory commonClientFactory();

	@Nonnull
	PopupHelper popupHelper();

	@Nonnull
	ClientLogger clientLogger();

	@Nonnull
	DateFormatter dateFormatter();

	@Nonnull
	HistoryManager historyManager();
}
