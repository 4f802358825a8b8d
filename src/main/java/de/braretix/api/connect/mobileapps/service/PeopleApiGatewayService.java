/*
 * Spring service that fetches the remote people API's configuration through a RestClient built
 * once in the constructor, and turns error status responses into ApiGatewayException.
 */
package de.braretix.api.connect.mobileapps.service;

import de.braretix.api.connect.mobileapps.common.model.ApiGatewayException;
import de.braretix.api.connect.mobileapps.model.PeopleApiConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestClient;

@Service
public class PeopleApiGatewayService {

    private final RestClient _peopleClient;

    @Autowired
    public PeopleApiGatewayService(
            @Value("${just-people.api.url}") final String peopleApiUrl,
            final RestClient.Builder mtlsBuilder) {
        // The injected builder receives the configured base URL; the built client is kept and
        // reused for every call.
        _peopleClient = mtlsBuilder.baseUrl(peopleApiUrl).build();
    }

    public PeopleApiConfig config() {
        // Sends GET /config relative to the base URL and maps the JSON body to PeopleApiConfig;
        // the body may be null if the response is empty.
        try {
            return _peopleClient.get()
                    .uri("/config")
                    .retrieve()
                    .toEntity(PeopleApiConfig.class)
                    .getBody();
        } catch (HttpStatusCodeException e) {
            // Only error status responses are converted; other failures, such as I/O errors,
            // propagate unchanged.
            throw new ApiGatewayException(e);
        }
    }

}
