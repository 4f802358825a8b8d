package com.ellebex.toro.admin.presentation;

import com.ellebex.superoperty.SuperopertyContainer;
import com.ellebex.superoperty.uicomponent.BasePropertyEditorPane;

import jakarta.servlet.ServletContext;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.wings.SPanel;

/**
 * Main class of the wingS servlet mapped to /config: the settings editor over the
 * "settingsSuperopertyContainer" bean. The servlet creates it once per session of its own on the
 * first request. The path is open and its session holds no login of the program, so the editor
 * lets its user view and edit every setting.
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

		final SuperopertyContainer container = context.getBean(SETTINGS_CONTAINER_BEAN, SuperopertyContainer.class);
		add(new BasePropertyEditorPane(container));
	}
}
