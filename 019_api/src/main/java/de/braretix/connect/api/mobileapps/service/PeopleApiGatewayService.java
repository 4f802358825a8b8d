/*
 * Fetches a PeopleApiConfig with a GET to the configured base URL plus "/config", using the
 * RestOperations bean picked by qualifier. The call runs through wrapHttpErrors, which turns HTTP
 * error statuses into ApiGatewayException.
 */
package de.braretix.connect.api.mobileapps.service;

import de.braretix.connect.api.mobileapps.common.model.ApiGatewayException;
import de.braretix.connect.api.mobileapps.model.PeopleApiConfig;

import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestOperations;

/**
 * Accesses the people-api to fetch its config.
 */
@Service
@ParametersAreNonnullByDefault
public class PeopleApiGatewayService {

    private final String _peopleApiUrl;
    private final RestOperations _restOperations;

    @Autowired
    public PeopleApiGatewayService(@Value("${just-people.api.url}") final String peopleApiUrl,
            @Qualifier("mobileAppsApiGatewayRestOperations") final RestOperations restOperations) {
        _peopleApiUrl = peopleApiUrl;
        _restOperations = restOperations;
    }

    @Nonnull
    public PeopleApiConfig config() {
        final String url = String.format("%s/config", _peopleApiUrl);
        return wrapHttpErrors(() -> _restOperations.getForObject(url, PeopleApiConfig.class));
    }

    @Nonnull
    private static <R> R wrapHttpErrors(final Supplier<R> apiCall) {
        try {
            return apiCall.get();
        } catch (final HttpStatusCodeException e) {
            throw new ApiGatewayException(e);
        }
    }

}
