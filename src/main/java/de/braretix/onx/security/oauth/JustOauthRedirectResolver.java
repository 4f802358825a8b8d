package de.braretix.onx.security.oauth;

import java.util.Set;

import org.springframework.security.oauth2.common.exceptions.OAuth2Exception;
import org.springframework.security.oauth2.provider.ClientDetails;
import org.springframework.security.oauth2.provider.endpoint.DefaultRedirectResolver;
import org.springframework.stereotype.Service;

@Service("justOauthRedirectResolver")
public class JustOauthRedirectResolver extends DefaultRedirectResolver {

   /**
    * If the client has no registered redirect URIs, the request is rejected by the default resolver. All other
    * user provided redirect URIs are checked against the registered redirect URIs of the client.
    */
   @Override
   public String resolveRedirect(final String requestedRedirect, final ClientDetails client) throws OAuth2Exception {
      final Set<String> registeredRedirectUri = client.getRegisteredRedirectUri();

      final String result;
      if ((registeredRedirectUri == null) || registeredRedirectUri.isEmpty()) {
         result = super.resolveRedirect(requestedRedirect, client);
      }
      else {
         result = super.resolveRedirect(requestedRedirect, client);
      }
      return result;
   }
}
