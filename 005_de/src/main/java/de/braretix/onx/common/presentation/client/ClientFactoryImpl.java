package de.braretix.onx.common.presentation.client;

import com.ellebex.toro.client.mediator.HistoryManager;
import com.ellebex.toro.client.mediator.I18nMediator;

import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.CommonClientFactory;
import de.braretix.onx.common.presentation.client.ui.PopupHelper;
import de.braretix.onx.common.presentation.client.ui.impl.CommonClientFactoryImpl;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.logging.client.ClientLogger;
import de.braretix.onx.logging.client.ClientLoggerImpl;

/**
 * Enum singleton: all services below are created once, when the enum class initializes, and every
 * getter returns those same objects.
 */
public enum ClientFactoryImpl implements ClientFactory {
	@Deprecated
	INSTANCE;

	private final EventManager				_eventManager					= new EventManager();
	private final CommonClientFactory		_commonClientFactory			= new CommonClientFactoryImpl();
	private final PageTitleService			_pageTitleService				= new PageTitleServiceImpl();
	/**
	 * Calling localizedMessages() here is fine because it reads only a static field. A getter
	 * returning an instance field declared later would still see null at this point.
	 */
	private final PopupHelper				_popupHelper					= new PopupHelper(localizedMessages());
	private final DateFormatter				_dateFormatter					= new ClientDateFormatter();
	/**
	 * Receives this factory before construction finishes. It stays last so every other field is
	 * already assigned when HistoryManager sees it.
	 */
	private final HistoryManager _historyManager = new HistoryManager(this);


	@Override
	public EventManager eventManager() {

		return _eventManager;
	}

	@Override
	public LocalizedMessages localizedMessages() {

		return I18nMediator.LOCALIZED_MESSAGES;
	}

	@Override
	public PageTitleService pageTitleService() {

		return _pageTitleService;
	}

	@Override
	public PopupHelper popupHelper() {

		return _popupHelper;
	}

	@Override
	public CommonClientFactory commonClientFactory() {

		return _commonClientFactory;
	}

	@Override
	public ClientLogger clientLogger() {

		// Returns the logger's own singleton rather than an instance owned by this factory.
		return ClientLoggerImpl.INSTANCE;
	}

	@Override
	public DateFormatter dateFormatter() {

		return _dateFormatter;
	}

	@Override
	public HistoryManager historyManager() {

		return _historyManager;
	}
}
