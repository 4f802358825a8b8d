package de.braretix.onx.searchnew.business;

import com.ellebex.toro.common.shared.model.ServiceException;
import com.google.common.collect.ImmutableMap;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.searchnew.business.model.LTRFeatureConfig;
import de.braretix.onx.searchnew.shared.model.LearnToRankTriggerResult;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Use all feedback from user-interaction within the search UI to train an L2R model using RankLib library.
 * <p>
 * Here {@link UserFeedback} entity is considered as document judgement.
 * 
 */
@ParametersAreNonnullByDefault
public interface LearnToRankService {
    /**
     * Reads the external information for one feature (see feature constants).
     * 
     * @param userId
     *            the user that is querying the search
     * @param featureName
     *            the name of the feature to read
     * @return the value read by sources
     */
    @Nonnull
    ImmutableMap<String, String> getExternalFeatureInformation(final PersonId userId,
            String featureName);

    /**
     * Returns the feature configuration; never null.
     */
    @Nonnull
    LTRFeatureConfig getLTRFeatureConfig();

    /**
     * Generates a training file which is used to train the L2R model. The algorithm uses the Coordinate Ascent method, see {@link ca.umontreal.iro.ranklib.ranker.CoorAscent}.
     * An L2R model will be persisted in DB with the computed Normalized Discount CumulativeGain value (nDCG) (see feature constants).
     */
    @Nonnull
    LearnToRankTriggerResult startTraining() throws ServiceException;

    /**
     * Resets all features of existing documents
     */
    @Nonnull
    LearnToRankTriggerResult resetFeaturesAndModels() throws ServiceException;

    /**
     * Calculate and inject the features for a user feedback sprees or until the counter reaches the LTR_TRAINING_FETCH_BATCH_SIZE.
     * Up to now this will calculate document features for udf AND update documents in solr.
     *
     * If all features are known the feedback entity will be removed and the attributes stored within solr.
     * 
     * @return (not null)
     */
    @Nonnull
    LearnToRankTriggerResult updateUpcomingFeatures() throws ServiceException;

    /**
     * Starts a training run of the learn to rank models; only the master node of a cluster does
     * it, and failures are logged, not thrown.
     */
    void triggerTrainingJob();
}
