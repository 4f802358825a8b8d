package de.braretix.onx.rest.business;

import de.braretix.onx.auditing.shared.AuditSensitive;
import de.braretix.onx.chat.business.ChatAuthenticationService;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@ParametersAreNonnullByDefault
public class ChatAuthController {

	@Autowired
	private ChatAuthenticationService _chatAuthenticationService;

	/**
	 * authorizes a chat user to the chat server
	 */
	@Nonnull
	@ResponseBody
	@RequestMapping(value = "/rest/internal/chat/auth", method = RequestMethod.POST)
	public Boolean authorize(@RequestParam(value = "user", required = true) final String user,
			@RequestParam(value = "server", required = true) final String server,
			@AuditSensitive @RequestParam(value = "password", required = true) final String password) {
		return _chatAuthenticationService.authorize(user, server, password);
	}

	/**
	 * authorizes a chat user to the chat server
	 */
	@Deprecated
	@Nonnull
	@ResponseBody
	@RequestMapping(value = "/rest/internal/chat/auth", method = RequestMethod.GET)
	public Boolean isPresent(@RequestParam(value = "user", required = true) final String user,
			@RequestParam(value = "server", required = true) final String server) {
		// deprecated GET variant, carries no password and therefore never authorizes
		return Boolean.FALSE;
	}

	/**
	 * determines if a chat user exists with the specified username
	 * 
	 * @return true, if and only if a chat user exists with the specified username
	 */
	@Nonnull
	@ResponseBody
	@RequestMapping(value = "/rest/internal/chat/isuser", method = RequestMethod.POST)
	public Boolean userExists(@RequestParam(value = "user", required = true) final String user) {
		return _chatAuthenticationService.userExists(user);
	}
}
