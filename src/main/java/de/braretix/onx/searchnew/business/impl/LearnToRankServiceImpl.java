/*
 * Connects search to an external learning-to-rank HTTP service. The train, reset and
 * updateUpcoming actions each POST an empty JSON request to the configured base URL plus a fixed
 * path and return the service's result. Every action first checks the learn-to-rank toggle in
 * settings; when it is disabled, an unsuccessful result is returned and no request is sent.
 * triggerTrainingJob also runs only on the cluster master and logs failures instead of throwing,
 * while the other entry points let ServiceException propagate. The class also supplies the user
 * query and user id as external feature information, lists entity type names from the config file,
 * and refreshes upcoming features on config file change events.
 */
package de.braretix.onx.searchnew.business.impl;

import com.ellebex.toro.admin.shared.server.superoperty.Settings;
import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.eventbus.AllowConcurrentEvents;
import com.google.common.eventbus.Subscribe;

import de.braretix.onx.common.business.configfile.ConfFile;
import de.braretix.onx.common.business.configfile.ConfigFileChangeEvent;
import de.braretix.onx.common.business.configfile.ConfigFileService;
import de.braretix.onx.common.business.events.ServerEventHandler;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.searchnew.business.LearnToRankService;
import de.braretix.onx.searchnew.business.model.CompoundId;
import de.braretix.onx.searchnew.business.model.LTRFeatureConfig;
import de.braretix.onx.searchnew.shared.model.LearnToRankToggleValue;
import de.braretix.onx.searchnew.shared.model.LearnToRankTriggerResult;
import de.braretix.onx.server.business.ClusterConfiguration;
import de.braretix.onx.util.server.RequestBuilder;
import de.braretix.onx.zookeeper.LTRSearchConfiguration;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

/**
 * Implementation of {@link LearnToRankService}
 */
@Service("learnToRankService")
@ParametersAreNonnullByDefault
public class LearnToRankServiceImpl implements LearnToRankService, ServerEventHandler {

    private static final Logger LOG = LoggerFactory.getLogger(LearnToRankServiceImpl.class);

    private final ConfigFileService _configFileService;
    private final LTRSearchConfiguration _ltrSearchConfiguration;
    private final RestOperations _restOperations;
    private final Settings _settings;
    private final ClusterConfiguration _clusterConfiguration;

    @Autowired
    public LearnToRankServiceImpl(
            ConfigFileService configFileService,
            LTRSearchConfiguration ltrSearchConfiguration,
            @Qualifier("defaultRestTemplate") RestOperations restTemplate,
            Settings settings,
            ClusterConfiguration clusterConfiguration) {
        _configFileService = configFileService;
        _ltrSearchConfiguration = ltrSearchConfiguration;
        _restOperations = restTemplate;
        _settings = settings;
        _clusterConfiguration = clusterConfiguration;
    }

    @Override
    public ImmutableMap<String, String> getExternalFeatureInformation(PersonId personId, String query) {
        // ImmutableMap.of rejects null values, so a null query makes this throw; the user id is
        // the person's compound id search string.
        return ImmutableMap.of(
                "userQuery", query,
                "userId", CompoundId.ofSearchableId(personId).toSearchString());
    }

    @Override
    public LTRFeatureConfig getLTRFeatureConfig() {
        ConfFile config = _configFileService.getConfigFile();
        // Collects the names of all configured entity types; a name that appears twice is kept
        // once in the set.
        return new LTRFeatureConfig(config.getEntityTypes().stream()
                .map(EntityType::getName)
                .collect(ImmutableSet.toImmutableSet()));
    }

    @Override
    public LearnToRankTriggerResult startTraining() {
        return triggerAction("/train");
    }

    @Override
    public void triggerTrainingJob() {
        // Non-master nodes return without logging, so the job is started from a single node.
        if (!_clusterConfiguration.isMaster()) {
            // only do this in one node
            return;
        }
        // This check is repeated here so the skip is logged; triggerAction alone would return a
        // failure result that would then be logged as an error.
        if (_settings.getLearnToRankEnabled() == LearnToRankToggleValue.DISABLED) {
            LOG.info("Did not trigger learn to rank train job because the learn to rank feature is disabled.");
            return;
        }
        // triggerAction throws ServiceException without declaring it, so it is unchecked. This
        // catch therefore covers a missing URL, a non-OK status and a failed REST call, and the
        // scheduled caller never sees an exception.
        try {
            LearnToRankTriggerResult result = startTraining();
            if (result.isSuccessful()) {
                LOG.info("Successfully triggered learn to rank train job.");
            } else {
                LOG.error("Triggering the learn to rank train job was not successful. Reason: " +
                        result.getMessage());
            }
        } catch (RuntimeException e) {
            LOG.error("Error triggering the learn to rank train job.", e);
        }
    }

    @Override
    public LearnToRankTriggerResult resetFeaturesAndModels() {
        return triggerAction("/reset");
    }

    @Override
    public LearnToRankTriggerResult updateUpcomingFeatures() throws ServiceException {
        return triggerAction("/updateUpcoming");
    }

    @Nonnull
    private LearnToRankTriggerResult triggerAction(String actionPath) {
        // Disabled means no HTTP call at all; the caller gets a result with isSuccessful false and
        // this message.
        if (_settings.getLearnToRankEnabled() == LearnToRankToggleValue.DISABLED) {
            return new LearnToRankTriggerResult(false, "The learn to rank feature is disabled.");
        }
        String baseUrl = _ltrSearchConfiguration.getJustSearchLtrServiceEndpointUrl();
        // A null or empty endpoint URL fails before any request is built.
        if (Strings.isNullOrEmpty(baseUrl)) {
            throw new ServiceException("URL of search-ltr service not available.");
        }

        try {
            // The target URL is the base URL plus the action path; for example, base X with
            // "/train" gives X/train. The body is null, with only a JSON content type header.
            ResponseEntity<LearnToRankTriggerResult> responseEntity =
                    new RequestBuilder<>(LearnToRankTriggerResult.class)
                            .url(baseUrl + actionPath)
                            .headers(ImmutableMap.of(
                                    HttpHeaders.CONTENT_TYPE, MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8"))
                            .post(null)
                            .execute(_restOperations);
            // The raw status code is turned into an HttpStatus, and anything other than 200,
            // including other 2xx codes, is reported as an error with its code and reason phrase.
            HttpStatus status = HttpStatus.valueOf(responseEntity.getStatusCode().value());
            if (status != HttpStatus.OK) {
                throw new ServiceException("Error calling search-ltr, status: " + status.value()
                        + "("
                        + status.getReasonPhrase()
                        + ")");
            }
            return responseEntity.getBody();
        } catch (RestClientException e) {
            throw new ServiceException("Error calling search-ltr", e);
        }
    }

    /**
     * A Guava EventBus subscriber; AllowConcurrentEvents lets several events run this at once. A
     * ServiceException thrown here goes to the event bus, not to the code that posted the event.
     */
    @Subscribe
    @AllowConcurrentEvents
    public void onConfigFileChangeEvent(ConfigFileChangeEvent event) {
        LOG.info("Config file changed, updating upcoming feature store.");
        updateUpcomingFeatures();
    }
}
