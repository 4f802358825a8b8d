/*
 * Mail model for recommending an entity. Alongside the required entity and shared mail fields, it
 * gives the recommender's name and person id, the content blocks to show, and the recommendation
 * message.
 */
package de.braretix.onx.mail.business.model;

import de.braretix.onx.common.shared.model.PersonId;

import java.util.List;

import javax.annotation.Nonnull;

@MailTemplatePath("entityrecommendation/entityrecommendation.ftl")
public interface EntityRecommendationMailModel extends EntityMailModel.HasEntityMailModel, DefaultMetroMailModel {

    @Nonnull
    String getRecommender();

    @Nonnull
    PersonId getRecommenderId();

    @Nonnull
    List<ContentBlock> getContents();

    @Nonnull
    String getRecommendationMessage();
}
