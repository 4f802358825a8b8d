/*
 * Gives client code one access point for its shared services and for the factories of each feature
 * area, so callers ask for a service instead of creating their own. Each accessor takes no
 * argument, and every one except the host properties is annotated never to return null.
 */
package de.braretix.onx.common.presentation.client;

import com.ellebex.toro.client.mediator.HistoryManager;

import de.braretix.onx.administration.presentation.client.AdministrationClientFactory;
import de.braretix.onx.common.presentation.client.events.EventManager;
import de.braretix.onx.common.presentation.client.ui.CommonClientFactory;
import de.braretix.onx.common.presentation.client.ui.EntityComponentFactory;
import de.braretix.onx.common.presentation.client.ui.PopupHelper;
import de.braretix.onx.common.shared.i18n.DateFormatter;
import de.braretix.onx.common.shared.i18n.LocalizedMessages;
import de.braretix.onx.common.shared.model.HostPropertiesBean;
import de.braretix.onx.components.presentation.client.ui.HolmesService;
import de.braretix.onx.container.presentation.client.EntityClientFactory;
import de.braretix.onx.container.presentation.client.EntityMemberClientFactory;
import de.braretix.onx.container.presentation.client.ui.design.ThemeClientFactory;
import de.braretix.onx.logging.client.ClientLogger;
import de.braretix.onx.menu.presentation.client.MenuClientFactory;
import de.braretix.onx.person.presentation.client.PersonClientFactory;
import de.braretix.onx.survey.presentation.client.SurveyClientFactory;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Parameters count as non-null by default for static analysis; since none of these methods takes a
 * parameter, callers rely on the nullness annotation of each return value instead.
 */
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

	/**
	 * In ClientFactoryImpl the history manager is built from the factory itself, after every other
	 * service field has been assigned.
	 */
	@Nonnull
	HistoryManager historyManager();

	@Nonnull
	EntityClientFactory entityFactory();

	@Nonnull
	EntityMemberClientFactory entityMemberClientFactory();

	/**
	 * @return builds the components of entity pages
	 */
	@Nonnull
	EntityComponentFactory componentFactory();

	@Nonnull
	PersonClientFactory personClientFactory();

	/**
	 * In ClientFactoryImpl the menu, entity and entity component factories are each given a
	 * reference to the factory itself when they are constructed.
	 */
	@Nonnull
	MenuClientFactory menuFactory();

	@Nonnull
	ThemeClientFactory themeClientFactory();

	@Nonnull
	AdministrationClientFactory administrationClientFactory();

	@Nonnull
	SurveyClientFactory surveyClientFactory();

	/**
	 * @return the host's properties, null until they are loaded at start
	 */
	@CheckForNull
	HostPropertiesBean getHostPropertiesBean();

	/**
	 * @return the name of the locale the page runs in, e.g. "de"
	 */
	@Nonnull
	String getCurrentLocale();

	/**
	 * In ClientFactoryImpl every call returns the same HolmesService instance, created once with
	 * the factory.
	 */
	@Nonnull
	HolmesService getHolmes();
}
