/*
 * Pairs a person teaser with the review status of an entity version, so both travel together as
 * one serializable value. The status starts as NEW and is only replaced through the two-argument
 * constructor. The no-argument constructor keeps that default but leaves the teaser unset.
 */
package de.braretix.onx.person.shared.model;

import com.google.common.base.MoreObjects;

import de.braretix.onx.container.shared.model.EntityVersionReviewStatus;

import java.io.Serializable;

import javax.annotation.Nonnull;

public class PersonTeaserWithEntityVersionReviewStatusModel implements Serializable {
    private static final long serialVersionUID = 1L;

    public PersonTeaserWithEntityVersionReviewStatusModel() {
        super();
    }

    public PersonTeaserWithEntityVersionReviewStatusModel(@Nonnull PersonTeaserModel personTeaser,
            @Nonnull EntityVersionReviewStatus reviewStatus) {
        super();

        // The NEW field initializer runs before this body, so the given status always replaces it
        // here.
        this._personTeaser = personTeaser;
        this._reviewStatus = reviewStatus;
    }

    /**
     * Default status for instances made by the no-argument constructor.
     */
    private EntityVersionReviewStatus _reviewStatus = EntityVersionReviewStatus.NEW;

    @Nonnull
    public EntityVersionReviewStatus getReviewStatus() {
        return _reviewStatus;
    }

    private PersonTeaserModel _personTeaser;

    @Nonnull
    public PersonTeaserModel getPersonTeaser() {
        return _personTeaser;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("reviewStatus", _reviewStatus)
                .add("personTeaser", _personTeaser)
                .toString();
    }

}
