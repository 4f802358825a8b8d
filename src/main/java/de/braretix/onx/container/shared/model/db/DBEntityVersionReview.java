/*
 * Holds one review assignment of an entity version: who reviews it, who invited them, its review
 * status and its position in the review order. The three Function constants let callers map
 * collections of reviews to reviewer ids, version ids, or the set of both people involved, for
 * example through Guava's transform helpers.
 */
package de.braretix.onx.container.shared.model.db;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.shared.model.EntityVersionId;
import de.braretix.onx.container.shared.model.EntityVersionReviewStatus;
import de.braretix.onx.util.shared.NullPermeableFunction;

import javax.annotation.Nonnull;

public class DBEntityVersionReview {

    /**
     * Returns null for a null review instead of throwing, so a mapped collection may contain null
     * entries.
     */
    public final static Function<DBEntityVersionReview, PersonId> REVIEWER_TO_PERSON_ID = new Function<DBEntityVersionReview, PersonId>(){
        @Override
        public PersonId apply(DBEntityVersionReview review) {
            return review != null ? review.getReviewerId() : null;
        }
    };

    public final static Function<DBEntityVersionReview, EntityVersionId> GET_ENTITY_VERSION_ID = new Function<DBEntityVersionReview, EntityVersionId>(){
        @Override
        public EntityVersionId apply(DBEntityVersionReview review) {
            return review != null ? review.getEntityVersionId() : null;
        }
    };

    /**
     * Builds ImmutableSet.of(inviter, reviewer): when someone invited themselves the set has one
     * element, otherwise two. Guava's ImmutableSet.of throws NullPointerException on a null
     * element, so both ids must be set before this is applied.
     */
    public final static Function<DBEntityVersionReview, ImmutableSet<PersonId>> GET_INVITER_AND_REVIEWER = new NullPermeableFunction<DBEntityVersionReview, ImmutableSet<PersonId>>(){

        @Override
        protected ImmutableSet<PersonId> applySafe(DBEntityVersionReview input) {
            return ImmutableSet.of(input.getInviterId(), input.getReviewerId());
        }
    };

    /**
     * All object fields start null, and the review order zero, until their setters run; the
     * Nonnull getters assume the object was filled completely.
     */
    private EntityVersionId  _entityVersionId;
    private PersonId _reviewerId;
    private PersonId _inviterId;
    private EntityVersionReviewStatus _reviewStatus;
    /**
     * Position of this review in the sequence; this class enforces no range or uniqueness on it.
     */
    private int _reviewOrder;

    @Nonnull
    public EntityVersionId getEntityVersionId() {
        return _entityVersionId;
    }

    public void setEntityVersionId(@Nonnull EntityVersionId entityVersionId) {
        this._entityVersionId = entityVersionId;
    }

    @Nonnull
    public PersonId getReviewerId() {
        return _reviewerId;
    }

    public void setReviewerId(@Nonnull PersonId reviewerId) {
        this._reviewerId = reviewerId;
    }

    @Nonnull
    public PersonId getInviterId() {
        return _inviterId;
    }

    public void setInviterId(@Nonnull PersonId inviterId) {
        this._inviterId = inviterId;
    }

    @Nonnull
    public EntityVersionReviewStatus getReviewStatus() {
        return _reviewStatus;
    }

    public void setReviewStatus(@Nonnull EntityVersionReviewStatus reviewStatus) {
        this._reviewStatus = reviewStatus;
    }

    public int getReviewOrder() {
        return _reviewOrder;
    }

    public void setReviewOrder(int reviewOrder) {
        _reviewOrder = reviewOrder;
    }

    /**
     * Lists all five fields, ids included, for log output.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("entityVersionId", _entityVersionId)
                .add("reviewerId", _reviewerId)
                .add("inviterId", _inviterId)
                .add("reviewStatus", _reviewStatus)
                .add("reviewOrder", _reviewOrder)
                .toString();

    }
}
