package de.braretix.connect.api.like.converter;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.api.connect.person.converter.PersonConverterFactory;
import de.braretix.api.connect.person.model.Person;
import de.braretix.connect.api.common.model.Action;
import de.braretix.connect.api.common.model.ResourceAction;
import de.braretix.connect.api.like.model.Like;
import de.braretix.onx.like.shared.model.LikeStatus;

import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@ParametersAreNonnullByDefault
public class LikeConverterFactory {

    @Autowired
    private PersonConverterFactory _personConverterFactory;

    /**
     * A viewer who may like or unlike gets the one action that changes the current state: UNLIKE
     * when they like the item already, LIKE otherwise.
     */
    @Nonnull
    public Function<LikeStatus, Like> converter() {
        return likeStatus -> {
            final ImmutableList<Person> recentLikers = likeStatus.getRecentLikers().stream()
                    .map(_personConverterFactory.converter())
                    .collect(ImmutableList.toImmutableList());
            final ImmutableSet<Action> may = likeStatus.mayLikeOrUnlike()
                    ? ImmutableSet.of(likeStatus.isDoILike() ? ResourceAction.UNLIKE : ResourceAction.LIKE)
                    : ImmutableSet.of();
            return new Like(likeStatus.getLikeCount(), likeStatus.isDoILike(), recentLikers, may);
        };
    }

}
