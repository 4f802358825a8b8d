package com.ellebex.toro.admin.presentation;

import com.ellebex.superoperty.SuperopertyContainer;
import com.ellebex.superoperty.uicomponent.BasePropertyEditorPane;
import com.ellebex.superoperty.uicomponent.SimpleAuthorizationAdapter;

import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.security.model.JustConnectUser;
import de.braretix.onx.security.service.impl.JustAuthenticationDetailsSource;
import de.braretix.permission.client.model.AuthorizationResult;
import de.braretix.permission.client.model.Role;
import de.braretix.permission.client.rest.PermissionRequestConnector;

import jakarta.servlet.ServletContext;

import java.util.Set;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.AuthenticationException;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.context.support.WebApplicationContextUtils;
import org.wings.SButton;
import org.wings.SLabel;
import org.wings.SPanel;
import org.wings.SPasswordField;
import org.wings.STextField;

/**
 * Main class of the wingS servlet mapped to /config: the settings editor over the
 * "settingsSuperopertyContainer" bean. The servlet creates it once per session of its own on the
 * first request. The path is open, so the editor first asks for the program's login and shows
 * the settings only to a system administrator (SUPERADMIN); its session keeps that login.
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
		final STextField username = new STextField();
		final SPasswordField password = new SPasswordField();
		final SLabel message = new SLabel();
		final SButton login = new SButton("Anmelden");
		login.addActionListener(e -> {
			if (isSuperAdmin(context, username.getText(), password.getText())) {
				removeAll();
				add(new BasePropertyEditorPane(container, new SimpleAuthorizationAdapter(username.getText(), true)));
			} else {
				message.setText("Anmeldung fehlgeschlagen");
			}
		});
		add(new SLabel("E-Mail"));
		add(username);
		add(new SLabel("Passwort"));
		add(password);
		add(login);
		add(message);
	}

	/**
	 * Whether the program's login accepts the credentials and its user holds the SUPERADMIN role.
	 */
	private static boolean isSuperAdmin(final WebApplicationContext context, final String username, final String password) {
		final UsernamePasswordAuthenticationToken token = new UsernamePasswordAuthenticationToken(username, password);
		token.setDetails(context.getBean(JustAuthenticationDetailsSource.class).buildDetails(
				((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest()));
		final JustConnectUser user;
		try {
			user = SecurityUtils.getJustConnectUser(context.getBean("authenticationManager", AuthenticationManager.class).authenticate(token));
		} catch (final AuthenticationException e) {
			return false;
		}
		return user != null && context.getBean(PermissionRequestConnector.class).hasRoles(Set.of(Role.SUPERADMIN),
				Set.of(Role.profileRole(SecurityUtils.getUserId(user).getId()))).get(Role.SUPERADMIN) == AuthorizationResult.OK;
	}
}
