package de.braretix.connect.api.like.model;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.api.connect.person.model.Person;
import de.braretix.connect.api.common.model.Action;

import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * The like state of an item as one viewer sees it: how many like it, whether the viewer does, the
 * most recent likers and whether the viewer may like (or unlike) it.
 */
@ParametersAreNonnullByDefault
public class Like {

    /**
     * Stands for an item nobody has liked and that the viewer may not like.
     */
    public static final Like EMPTY = new Like(0, false, ImmutableList.of(), ImmutableSet.of());

    private final int _count;
    private final boolean _liked;
    private final List<Person> _recentLikers;
    private final Set<Action> _may;


    public Like(int count, boolean liked, List<Person> recentLikers, Set<Action> may) {
        this._count = count;
        this._liked = liked;
        this._recentLikers = ImmutableList.copyOf(recentLikers);
        this._may = ImmutableSet.copyOf(may);
    }


    public int getCount() {
        return _count;
    }


    public boolean isLiked() {
        return _liked;
    }


    @Nonnull
    public List<Person> getRecentLikers() {
        return _recentLikers;
    }


    @Nonnull
    public Set<Action> getMay() {
        return _may;
    }

}
