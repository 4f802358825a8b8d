package de.braretix.onx.common.business.configfile.pathmatcher;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Ordering;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Matches a path with a condition onto an object. That's something like ant
 * matching. If more than one rule matches, {@link #get} returns the one that
 * was added last.
 * <p>
 * Each word in the path has at least a name. Context information is optional. The
 * rule for the condition is something like that:
 * <ul>
 * <li>- A concrete term is {@code (matchingWord == this.word)}
 * <li>- {@code *} matches exactly one word in the path
 * <li>- {@code **} matches any number in the path {@code (true)}
 * <li>- A path ends, if no word is left. The last element can be {@code **}. In
 * this case the roll is ended too.
 * <li>- A rule can NEVER match if the path ends but the roll does not end.
 * </ul>
 * Complex objects can be matched too. Example:
 * <ul>
 * <li>( "recruiting" )
 * <li>( "recruiting", "mayedit("42")" )
 * <li>( "moduleX", "settings" )
 * <li>( "**", "mayviewfullname()&mayedit(42)" )
 * </ul>
 * and pathes:
 * <ul>
 * <li>("recruiting","42", "begin edit")
 * <li>("personnel", "employee data", "edit", "new")
 * <li>("moduleX", "42", "settings")
 * </ul>
 * <p>
 * It is possible to collect all matches on a List at once. For them the path
 * should be in a hierarchical order. For example:
 * <ul>
 * <li>("moduleX"," settings")
 * <li>("moduleX"," settings", "submod1")
 * </ul>
 * <p>
 * Note, that paths and pathmatch elements are not store in the class.
 * <p>
 * 
 * @param <T> stored object
 * @param <C> Context information about a path element
 */
@ParametersAreNonnullByDefault
public class PathMatcher<T, C>
{
    /**
     * In a rule, "*" becomes a word state with the edge label "*". collectNextState follows such
     * edges for any word, and the element's own condition still checks the context.
     */
    public static final String ANY = "*";

    /**
     * In a rule, "**" drops the element's condition. It adds an always-true state, reached by an
     * epsilon edge and looping on "*", so it matches zero or more words.
     */
    public static final String ANYANY = "**";

    /** Empty word, skipped in paths */
    public static final String EPSILON = "";

    /**
     * Orders end states by the sequence number of their add call, so the rule added last sorts
     * highest.
     */
    private static final Ordering<PathMatcher<?, ?>.NFAState> ORDER = Ordering.natural().onResultOf(
        state -> pathNumOf( state ) );

    /** Start state for NFA */
    private final NFAState _start = new NFAState( new Predicate<C>()
    {
        // The start state must accept any context, because the initial state set is built with a
        // null context.
        @Override
        public boolean test( @Nullable final C t )
        {
            return true;
        }
    } );

    /** ID Counter for debugging */
    private int _idCount = 0;

    /**
     * Counts setObject calls. It starts at 0 and is pre-incremented, so the first rule gets 1 and
     * 0 marks a state that holds no object.
     */
    private int _pathCount = 0;

    /**
     * Add a path rule to NFA
     * 
     * @param last last state to link from
     * @param element name of word and context
     * @return next state added
     */
    @Nonnull
    private NFAState addWordState( final NFAState last, final PathElement<C> element )
    {
        // Every rule gets a fresh chain of states and only the start state is shared. Adding the
        // same path twice therefore yields two end states, and the later one wins.
        final NFAState next = new NFAState( element::test );
        last.addNextState( element.getWord(), next );
        return next;
    }

    /**
     * Add the pattern {@code **}.
     *
     * @param last last state to link from
     * @return next state added
     */
    @Nonnull
    private NFAState addAnyAnyState( final NFAState last )
    {
        final NFAState next = new NFAState( new Predicate<C>()
        {
            @Override
            public boolean test( @Nullable final C actualContext )
            {
                return true;
            }
        } );
        // The epsilon edge lets "**" match zero words, and the loop on "*" any number after that.
        // Epsilon edges only ever lead to such always-true states.
        last.addNextState( EPSILON, next );
        next.addNextState( ANY, next );
        return next;
    }

    /**
     * Adds one path rule for a word + context. The last state will finally get
     * the object.
     *
     * @param path the path itself
     * @param obj this object gets assigned to the path and can be found by {@link #get} or
     *            {@link #getAllMatches}
     */
    public void add( final List<? extends PathElement<C>> path, final T obj )
    {
        NFAState currentState = _start;

        // Rules pass through the same prepareList as queries, so a subclass reverses both alike.
        for ( final PathElement<C> element : prepareList( path ) )
        {
            final String word = element.getWord();
            switch ( word )
            {
                // Empty words in a rule add no state.
                case EPSILON:
                    break;
                case ANY:
                    currentState = addWordState( currentState, element );
                    break;
                case ANYANY:
                    currentState = addAnyAnyState( currentState );
                    break;
                default:
                    currentState = addWordState( currentState, element );
                    break;
            }
        }

        // A path that is empty or holds only epsilons puts the object on the start state. It then
        // matches only an empty query, and a second such add throws IllegalStateException.
        currentState.setObject( obj );
    }

    /**
     * Called in {@link #add} and {@link #get} to prepare the path list. May be changed to
     * allow for example a reversed path matching. This is the default implementation and does
     * not change the list.
     * 
     * @param path the path to be match eventually changed
     * @return a list maybe equal to the input path
     */
    @Nonnull
    protected <X> List<X> prepareList( final List<X> path )
    {
        return path;
    }

    /**
     * Find a match
     * 
     * @param path the path to be match
     * @return if present the found object
     */
    @Nonnull
    public Optional<T> get( final List<? extends PathMatchElement<C>> path )
    {
        // Of several matching rules, the one added last wins.
        final Iterable<NFAState> unordered = allUnorderedMatches( path );
        return Iterables.isEmpty( unordered )
                                             ? Optional.<T> empty()
                                             : Optional.of( ORDER.max( unordered ).getObject() );
    }

    /**
     * Get all matches in an ordered list. Later one overwrites earlier
     * 
     * @param path the path to be match
     * @return List with all matches
     */
    @Nonnull
    public List<T> getAllMatches( final List<? extends PathMatchElement<C>> path )
    {
        // Sorted oldest first, so later entries override earlier ones. The list is a lazy view
        // that calls getObject on each access.
        return Lists.transform( ORDER.immutableSortedCopy( allUnorderedMatches( path ) ),
            new Function<NFAState, T>()
            {
                @Override
                public T apply( final NFAState state )
                {
                    return state.getObject();
                }
            } );
    }

    /**
     * Get all matching found values as unordered set
     * 
     * @param path the path to be match
     * @return Set with end states, no particular order
     */
    @Nonnull
    private Iterable<NFAState> allUnorderedMatches(
                                                    final List<? extends PathMatchElement<C>> path )
    {
        // Begins with the epsilon closure of the start state, so a leading "**" is active before
        // any word.
        NFAStateSet currentState = new NFAStateSet();

        for ( final PathMatchElement<C> element : prepareList( path ) )
        {
            // Empty query words are skipped, just as add skips them in rules.
            if ( !element.getWord().equals( EPSILON ) )
            {
                // Once the set is empty it stays empty, though the remaining elements are still
                // walked.
                currentState = currentState.nextStateSet( element );
            }
        }
        // Only states holding an object count. A rule ending in "**" also matches when nothing
        // follows its prefix, because that state is in the epsilon closure.
        return Iterables.filter( currentState.getStates(), NFAState::isEndState );
    }

    private static Comparable pathNumOf( final PathMatcher<?, ?>.NFAState state )
    {
        return state.getPathNum();
    }

    @ParametersAreNonnullByDefault
    private class NFAStateSet
    {
        /**
         * NFAState does not override equals or hashCode, so the set holds states by identity.
         */
        private final HashSet<NFAState> _states;

        private NFAStateSet( final HashSet<NFAState> states )
        {
            _states = states;
        }

        /**
         * Create Start state
         */
        public NFAStateSet()
        {
            this( new HashSet<NFAState>() );
            // The null context reaches only the start state and always-true "**" states, so no
            // real condition sees it.
            _start.collectEpsilon( _states, null );
        }

        /**
         * Get next set
         * 
         * @param element match element
         * @return new state
         */
        @Nonnull
        public NFAStateSet nextStateSet( final PathMatchElement<C> element )
        {
            final HashSet<NFAState> result = new HashSet<>();
            for ( final NFAState state : _states )
            {
                state.collectNextState( element, result );
            }
            return new NFAStateSet( result );
        }

        @Nonnull
        public Set<NFAState> getStates()
        {
            return _states;
        }
    }

    /**
     * NFA State for NFA implementation. Condition uses context for match.
     *
     */
    @ParametersAreNonnullByDefault
    private final class NFAState
    {
        /** Used in debugging */
        private final int _id;

        /** If matching fails this NFA is dropped */
        private final Predicate<C> _condition;

        private T _object = null;

        private int _pathNum = 0;

        /** Links to next states. Multimap word -> NFAState */
        private final Multimap<String, NFAState> _nextState = HashMultimap.create();

        public NFAState( final Predicate<C> condition )
        {
            // Ids are numbered per matcher and only appear in toString.
            _id = _idCount++;
            _condition = condition;
        }

        /**
         * Add link
         * 
         * @param word match on this word the rule of another state
         * @param state the state to link
         */

        public void addNextState( final String word, final NFAState state )
        {
            _nextState.put( word, state );
        }

        /**
         * If epsilon found until a pattern match fires collect
         * 
         * @param nextStates the found states
         * @param context the current context
         */

        public void collectEpsilon( final HashSet<NFAState> nextStates,
                @Nullable final C context )
        {
            // The condition is tested before the state is added, so a failing state is neither
            // kept nor expanded. add returns false for a state already reached, so each state is
            // expanded once.
            if ( _condition.test( context ) && nextStates.add( this ) )
            {
                for ( final NFAState state : _nextState.get( EPSILON ) )
                {
                    state.collectEpsilon( nextStates, context );
                }
            }
        }

        /**
         * Not EPSILON found collect.
         * 
         * @param element the current path match element to match
         * @param nextStates the found states
         */

        public void collectNextState( final PathMatchElement<C> element,
                final HashSet<NFAState> nextStates )
        {
            // Targets come from edges labelled with the exact word plus edges labelled "*". The
            // set absorbs a target reached both ways.
            for ( final NFAState state : Iterables.concat( _nextState.get( element.getWord() ),
                _nextState.get( ANY ) ) )
            {
                // The target's condition is tested against the context of the query element.
                state.collectEpsilon( nextStates, element.getContext() );
            }
        }

        /**
         * Only if end state of pattern matching, otherwise throws
         * 
         * @return object attached to end state.
         */
        @Nonnull
        public T getObject()
        {
            // Throws NullPointerException on a state that holds no object.
            return Preconditions.checkNotNull( _object );
        }

        /**
         * @param object set end object
         */
        public void setObject( final T object )
        {
            // Each state takes one object, once. Only the start state can be hit twice, by two
            // empty paths.
            if ( _object != null || _pathNum != 0 )
            {
                throw new IllegalStateException();
            }
            _object = object;
            _pathNum = ++_pathCount;
        }

        /**
         * @return sequence number set while associate object
         */
        public int getPathNum()
        {
            return _pathNum;
        }

        @Override
        public String toString()
        {
            final StringBuilder sb = new StringBuilder();
            sb.append( _id + "[" + _condition + "](" );
            String comma1 = "";
            for ( final Map.Entry<String, Collection<NFAState>> e : _nextState.asMap().entrySet() )
            {
                sb.append( comma1 ).append( e.getKey() + "->{" );
                comma1 = ", ";
                String comma2 = "";
                for ( final NFAState state : e.getValue() )
                {
                    sb.append( comma2 ).append( state._id + "[" + state._condition + "]" );
                    comma2 = " ";
                }
                sb.append( "}" );
            }
            return sb.append( ")" ).toString();
        }

        public boolean isEndState()
        {
            return _object != null;
        }
    }

    /**
     * Matches paths back to front.
     *
     * @param <T> stored object
     * @param <C> Context information about a path element
     */
    public static class ReversedPathMatcher<T, C> extends PathMatcher<T, C>
    {

        @Override
        protected <X> List<X> prepareList( final List<X> list )
        {
            // Lists.reverse returns a reversed view, so both rules and queries are matched from
            // their last element to their first.
            return Lists.reverse( list );
        }
    }
}
