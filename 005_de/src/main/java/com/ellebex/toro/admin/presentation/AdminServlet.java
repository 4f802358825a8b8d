package com.ellebex.toro.admin.presentation;

import com.ellebex.superoperty.SuperopertyContainer;
import com.ellebex.superoperty.uicomponent.BasePropertyEditorPane;
import com.ellebex.superoperty.uicomponent.SimpleAuthorizationAdapter;

import de.braretix.onx.authorization.business.AuthorizationContext;
import de.braretix.onx.authorization.business.SessionAuthorizationContextProvider;
import de.braretix.onx.common.shared.model.action.StaticAction;

import jakarta.servlet.ServletContext;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.wings.SPanel;

/**
 * Main class of the wingS servlet mapped to /config: the settings editor over the
 * "settingsSuperopertyContainer" bean. The servlet creates it once per session on the first
 * request; only users allowed to administer the system get it, everyone else gets the
 * permission error of that check.
 */
public class AdminServlet extends SPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Name of the bean holding the system settings.
	 */
	static final String SETTINGS_CONTAINER_BEAN = "settingsSuperopertyContainer";

	public AdminServlet() {
		final ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder
				.currentRequestAttributes();
		final ServletContext servletContext = attributes.getRequest().getServletContext();
		final WebApplicationContext context = WebApplicationContextUtils
				.getRequiredWebApplicationContext(servletContext);

		final AuthorizationContext auth = context.getBean(SessionAuthorizationContextProvider.class)
				.getAuthorizationContextForCurrentUser();
		auth.check(StaticAction.ADMIN_SYSTEM_ADMINISTRATION);

		final SuperopertyContainer container = context.getBean(SETTINGS_CONTAINER_BEAN, SuperopertyContainer.class);
		add(new BasePropertyEditorPane(container,
				new SimpleAuthorizationAdapter(String.valueOf(auth.getUserId()), true)));
	}
}
