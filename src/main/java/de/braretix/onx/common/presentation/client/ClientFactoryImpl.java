/*
 * Implements ClientFactory as a single enum constant whose fields build each owned service once,
 * in declaration order, while the constant is constructed. Most getters just return those fields,
 * while localizedMessages, clientLogger, getHostPropertiesBean and getCurrentLocale delegate to
 * static state elsewhere on every call. Several services receive the half-built factory through
 * this, so the field order is part of the contract: any initializer that reads another service
 * through a getter must be declared after that service's field.
 */
package de.braretix.onx.common.presentation.client;

import com.ellebex.toro.client.mediator.HistoryManager;
import com.ellebex.toro.client.mediator.I18nMediator;
import com.ellebex.toro.util.client.HostPropertiesMediator;
import com.google.gwt.i18n.client.LocaleInfo;

import de.braretix.onx.administration.presentation.client.AdministrationClientFactory;
import de.braretix.onx.administration.presentation.client.AdministrationClientFactoryImpl;

import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.CommonClientFactory;
import de.braretix.onx.common.presentation.client.ui.EntityComponentFactory;
import de.braretix.onx.common.presentation.client.ui.PopupHelper;
import de.braretix.onx.common.presentation.client.ui.impl.CommonClientFactoryImpl;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.common.shared.model.HostPropertiesBean;
import de.braretix.onx.components.presentation.client.ui.HolmesService;
import de.braretix.onx.container.presentation.client.EntityClientFactory;
import de.braretix.onx.container.presentation.client.EntityClientFactoryImpl;
import de.braretix.onx.container.presentation.client.EntityMemberClientFactory;
import de.braretix.onx.container.presentation.client.EntityMemberClientFactoryImpl;
import de.braretix.onx.container.presentation.client.ui.design.ThemeClientFactory;
import de.braretix.onx.container.presentation.client.ui.design.ThemeClientFactoryImpl;
import de.braretix.onx.logging.client.ClientLogger;
import de.braretix.onx.logging.client.ClientLoggerImpl;
import de.braretix.onx.menu.presentation.client.MenuClientFactory;
import de.braretix.onx.menu.presentation.client.impl.MenuClientFactoryImpl;
import de.braretix.onx.person.presentation.client.PersonClientFactory;
import de.braretix.onx.person.presentation.client.PersonClientFactoryImpl;
import de.braretix.onx.survey.presentation.client.SurveyClientFactory;
import de.braretix.onx.survey.presentation.client.SurveyClientFactoryImpl;

/**
 * Enum singleton: all services below are created once, when the enum class initializes, and every
 * getter returns those same objects.
 */
public enum ClientFactoryImpl implements ClientFactory {
	/**
	 * The only constant; it is marked deprecated, so every direct reference to
	 * ClientFactoryImpl.INSTANCE draws a deprecation warning at compile time.
	 */
	@Deprecated
	INSTANCE;

	/**
	 * Field initializers run top to bottom, and a getter called before its field's initializer has
	 * run returns null, so a new field must be placed after the fields it uses.
	 */
	private final EventManager				_eventManager					= new EventManager();
	private final CommonClientFactory		_commonClientFactory			= new CommonClientFactoryImpl();
	private final PageTitleService			_pageTitleService				= new PageTitleServiceImpl();
	/**
	 * Calling localizedMessages() here is fine because it reads only a static field. A getter
	 * returning an instance field declared later would still see null at this point.
	 */
	private final PopupHelper				_popupHelper					= new PopupHelper(localizedMessages());
	/**
	 * A new ClientDateFormatter owned by this factory, unlike the static logger and messages that
	 * the getters below hand out.
	 */
	private final DateFormatter				_dateFormatter					= new ClientDateFormatter();
	/**
	 * These area factories are built without arguments, so none of them is handed this factory
	 * during construction.
	 */
	private final PersonClientFactory		_personClientFactory			= new PersonClientFactoryImpl();
	private final EntityMemberClientFactory	_entityMemberClientFactory		= new EntityMemberClientFactoryImpl();
	private final ThemeClientFactory		_themeClientFactory				= new ThemeClientFactoryImpl();
	private final AdministrationClientFactory _administrationClientFactory	= new AdministrationClientFactoryImpl();
	private final SurveyClientFactory		_surveyClientFactory			= new SurveyClientFactoryImpl();
	/**
	 * One HolmesService that is shared by every caller of getHolmes.
	 */
	private final HolmesService				_holmes							= new HolmesService();
	/**
	 * These two receive this factory before construction finishes; they only keep the reference.
	 */
	private final EntityClientFactory		_entityFactory					= new EntityClientFactoryImpl(this);
	private final MenuClientFactory			_menuFactory					= new MenuClientFactoryImpl(this);
	/**
	 * Also receives this factory before construction finishes and only keeps the reference.
	 */
	private final EntityComponentFactory	_componentFactory				= new EntityComponentFactory(this);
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

		// Not stored in a field: every call returns the static messages object held by
		// I18nMediator.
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

		// Returns the same manager on every call; it was created only after all other fields had
		// been assigned.
		return _historyManager;
	}

	@Override
	public EntityClientFactory entityFactory() {

		// Returns the entity factory that received this constant while the constant was still
		// being constructed.
		return _entityFactory;
	}

	@Override
	public EntityMemberClientFactory entityMemberClientFactory() {

		return _entityMemberClientFactory;
	}

	@Override
	public EntityComponentFactory componentFactory() {

		return _componentFactory;
	}

	@Override
	public PersonClientFactory personClientFactory() {

		return _personClientFactory;
	}

	@Override
	public MenuClientFactory menuFactory() {

		return _menuFactory;
	}

	@Override
	public ThemeClientFactory themeClientFactory() {

		return _themeClientFactory;
	}

	@Override
	public AdministrationClientFactory administrationClientFactory() {

		return _administrationClientFactory;
	}

	@Override
	public SurveyClientFactory surveyClientFactory() {

		return _surveyClientFactory;
	}

	@Override
	public HostPropertiesBean getHostPropertiesBean() {

		// Looked up on every call rather than cached, so once HostPropertiesMediator holds the
		// loaded bean, later calls return it; before that the result can be null.
		return HostPropertiesMediator.getHostPropertiesBean();
	}

	@Override
	public String getCurrentLocale() {

		// Read from GWT's LocaleInfo on every call, e.g. "de" when the page runs in German.
		return LocaleInfo.getCurrentLocale().getLocaleName();
	}

	@Override
	public HolmesService getHolmes() {

		// Returns the instance created in the field list, the same one on every call.
		return _holmes;
	}
}
