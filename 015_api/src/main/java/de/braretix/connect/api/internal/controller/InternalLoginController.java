/*
 * Offers three internal authentication endpoints under /internal/auth that each return a
 * JustConnectUser. The login endpoint hands the submitted username and password to the Spring
 * AuthenticationManager and converts the authenticated result. The lookup by username loads the
 * user through the UserDetailsService and clears the password before returning it. The third
 * endpoint takes the user id from the authorization context, reads the person record and converts
 * it, failing when no record exists.
 */
package de.braretix.connect.api.internal.controller;

import de.braretix.connect.api.internal.controller.model.LoginDto;
import de.braretix.onx.authorization.business.AuthorizationCheckContextWithUserId;
import de.braretix.onx.authorization.common.AuthorizedContext;
import de.braretix.onx.person.business.PersonReadDataService;
import de.braretix.onx.person.model.DBPerson;
import de.braretix.onx.security.SecurityUtils;
import de.braretix.onx.security.model.JustConnectUser;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UserDetailsService;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@ParametersAreNonnullByDefault
@Hidden
@RestController
@RequestMapping("/internal/auth")
public class InternalLoginController {
    private final AuthenticationManager _authenticationManager;
    private final UserDetailsService _userDetailsService;
    private final PersonReadDataService _personReadDataService;

    @Autowired
    public InternalLoginController(AuthenticationManager authenticationManager,
                                   UserDetailsService userDetailsService, PersonReadDataService personReadDataService) {
        _authenticationManager = authenticationManager;
        _userDetailsService = userDetailsService;
        _personReadDataService = personReadDataService;
    }

    @Operation(description = "Authenticates login credentials for Just Auth Server")
    @PostMapping("/login")
    public JustConnectUser login(@RequestBody LoginDto loginDto) {
        // Under the AuthenticationManager contract, bad credentials throw an
        // AuthenticationException instead of returning, so only a successful authentication
        // reaches the conversion below.
        Authentication authenticate = _authenticationManager.authenticate(
            new UsernamePasswordAuthenticationToken(loginDto.getUsername(), loginDto.getPassword())
        );

        return SecurityUtils.getJustConnectUser(authenticate);
    }

    @Operation(description = "Get already logged in JustConnectUser for Just Auth Server")
    @GetMapping("/user/{username}")
    public JustConnectUser getUserByUsername(@PathVariable String username) {
        // The cast requires the configured UserDetailsService to return JustConnectUser instances,
        // otherwise this throws ClassCastException. An unknown name throws
        // UsernameNotFoundException under the interface contract.
        JustConnectUser userDetails = (JustConnectUser) _userDetailsService.loadUserByUsername(username);
        // The password is cleared on the loaded object, so it is not serialized into the response
        // body.
        userDetails.setPassword(null);
        return userDetails;
    }

    @Operation(description = "Get already logged in JustConnectUser for Just Auth Server")
    @GetMapping("/user")
    public JustConnectUser getUser(@AuthorizedContext AuthorizationCheckContextWithUserId authContext) {
        // The id comes from the authorization context, not from the request, so this always
        // describes the calling user.
        DBPerson person = _personReadDataService.getPersonById(authContext.getUserId());
        // A missing person is reported as an exception rather than returned as a null body.
        if (person == null) {
            throw new IllegalArgumentException("Person not found");
        }
        return SecurityUtils.getJustConnectUser(person);
    }
}
