/*
 * Builds immutable, ordered lists of PathMatchElement entries, each pairing a word with an
 * ImmutableBoolContext, that describe where something sits, such as global settings, a profile, an
 * entity, a start page or an item, optionally ending with an action. Callers get a Builder from
 * builder(), append elements through the add overloads in order and finish with build() or
 * buildWithAction(). Items are turned into elements by two visitors: one picks the word from the
 * item's id, the other derives the context from the item's state. Only the element list is handed
 * to the superclass constructor; the action parameter is kept beside it.
 */
package de.braretix.onx.common.business.configfile.pathmatcher;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import de.braretix.onx.authorization.business.PersonRole;
import de.braretix.onx.common.business.configfile.boolexpr.BoolContexts;
import de.braretix.onx.common.business.configfile.boolexpr.ImmutableBoolContext;
import de.braretix.onx.common.shared.model.NameAndParam;
import de.braretix.onx.common.shared.model.action.Action;
import de.braretix.onx.common.shared.model.action.DynamicAction;
import de.braretix.onx.common.shared.model.component.ComponentType;
import de.braretix.onx.container.shared.model.AbstractImmutableEqualsObject;
import de.braretix.onx.container.shared.model.DefaultItemIdVisitor;
import de.braretix.onx.container.shared.model.EntityStatus;
import de.braretix.onx.container.shared.model.EntityStatusClientModel;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.ItemId;
import de.braretix.onx.container.shared.model.ItemType;
import de.braretix.onx.container.shared.model.PseudoEntityItemId;
import de.braretix.onx.container.shared.model.db.DBEntity;
import de.braretix.onx.container.shared.model.right.Right;
import de.braretix.onx.container.shared.server.model.EntityItem;
import de.braretix.onx.container.shared.server.model.Item;
import de.braretix.onx.container.shared.server.model.ItemVisitor;
import de.braretix.onx.container.shared.server.model.NewsPostItem;
import de.braretix.onx.container.shared.server.model.PseudoEntityItem;
import de.braretix.onx.person.shared.server.model.ProfileItem;
import de.braretix.onx.workstream.shared.model.WorkstreamMessageType;
import de.braretix.onx.workstream.shared.server.model.FeedItem;
import de.braretix.onx.workstream.shared.server.model.WorkstreamItem;
import de.braretix.polls.model.pollid.item.PollItem;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

public final class Path extends AbstractImmutableEqualsObject
{
    /**
     * Built with the one-argument add, so its single element carries BoolContexts.EMPTY_CONTEXT.
     */
    public static final Path GLOBAL_SETTINGS = builder().add("GLOBAL_SETTINGS").build();

    /**
     * Uses ALWAYS_TRUE as context, unlike addStartpage(), which adds the same word with
     * EMPTY_CONTEXT.
     */
    public static final Path ANY_STARTPAGE = builder().add(ItemType.STARTPAGE.name(),
            BoolContexts.ALWAYS_TRUE).build();

    public static final Path ANY_PROFILE = builder().add(ItemType.PROFILE.name(),
            BoolContexts.ALWAYS_TRUE).build();

    public static final Path ANY_ENTITY = builder().add(ItemType.ENTITY.name(), BoolContexts.ALWAYS_TRUE).build();

    private final ImmutableList<PathMatchElement<ImmutableBoolContext>> _path;

    private final String _actionParameter;

    /**
     * Private, so every Path comes from Builder.build() or Builder.buildWithAction().
     */
    private Path( @Nonnull final ImmutableList<PathMatchElement<ImmutableBoolContext>> path,
            @Nullable final String actionParameter )
    {
        // Only the element list goes to the superclass; the action parameter is not passed on.
        super( path );
        _path = path;
        _actionParameter = actionParameter;
    }

    /**
     *
     * @return a new {@link Builder} instance.
     */
    @Nonnull
    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Utility class to build up a {@link Path}.
     */
    public static final class Builder
    {
        /**
         * Elements keep the order of the add calls; each build snapshots everything added so far,
         * and later adds keep growing the same builder.
         */
        private final ImmutableList.Builder<PathMatchElement<ImmutableBoolContext>> _path = ImmutableList.builder();

        private Builder()
        {
        }

        /**
         * Adds one element to the search path.
         *
         * @param word name of the element
         * @return this
         */
        @Nonnull
        private Builder add( @Nonnull final String word )
        {
            return add( word, BoolContexts.EMPTY_CONTEXT );
        }

        @Nonnull
        public Path buildWithAction( @Nonnull final Action action )
        {
            // Only a DynamicAction carries a parameter; any other action yields null, which
            // add(name, param) turns into an empty context.
            final String actionParameter = action instanceof DynamicAction
                                                                          ? ( (DynamicAction) action ).getParameter()
                                                                          : null;
            // The action is appended as the last element of this builder, so it stays in the
            // builder for any later build call.
            final ImmutableList<PathMatchElement<ImmutableBoolContext>> combinedPath =
                // add action
                add( action.getName(), actionParameter )
                    // build ...
                    .buildPath();
            // The parameter ends up both in the last element's context and on the Path, where
            // getActionParameter() returns it.
            return new Path( combinedPath, actionParameter );
        }

        /**
         * Adds one component type to the search path.
         *
         * @param componentType component type of the element
         * @return this
         */
        @Nonnull
        public Builder add( @Nonnull final ComponentType componentType )
        {
            return add( componentType.getNameAndParam() );
        }

        /**
         * Adds one right to the search path.
         *
         * @param right right of the element
         * @return this
         */
        @Nonnull
        public Builder add( @Nonnull final Right right )
        {
            return add( right.getNameAndParam() );
        }

        /**
         * Adds one element to the search path.
         *
         * @param nameAndParam name and param of the element
         * @return this
         */
        @Nonnull
        private Builder add( @Nonnull final NameAndParam nameAndParam )
        {
            return add( nameAndParam.getName(), nameAndParam.getParam() );
        }

        /**
         * Adds one element to the search path.
         *
         * @param name name of the element
         * @param param param of the element
         * @return this
         */
        @Nonnull
        private Builder add( @Nonnull final String name, @Nullable final String param )
        {
            // A non-null param becomes a single-match context on that value; for example param
            // "42" gives singleMatch("42"), while null gives EMPTY_CONTEXT.
            return add( name, param != null
                                           ? BoolContexts.singleMatch( param )
                                           : BoolContexts.EMPTY_CONTEXT );
        }

        /**
         * Adds all possible children to the search path
         *
         * @return this
         */
        @Nonnull
        public Builder addAllChildren()
        {
            // The word "**" is the same string as PathMatcher.ANYANY.
            return add( "**" );
        }

        /**
         * Adds the entity with its {@link EntityType} to the search path.
         *
         * @param entityType entity type of the entity
         * @return this
         */
        @Nonnull
        public Builder add( @Nonnull final EntityType entityType )
        {
            // The word is always ENTITY; the concrete entity type is carried only in the context.
            return add( ItemType.ENTITY.name(), BoolContexts.singleMatch( entityType.name() ) );
        }

        /**
         * Adds the {@link EntityStatus} to the search path.
         *
         * @param status status of the entity
         * @return this
         */
        @Nonnull
        public Builder add( @Nonnull final EntityStatus status )
        {
            // The status is placed under the ENTITY_VERSION word, with the status name as its
            // single-match context.
            return add( ItemType.ENTITY_VERSION.name(), BoolContexts.singleMatch( status.getName() ) );
        }

        /**
         * Adds one element to the search path.
         *
         * @param word name of the element
         * @param context searching context
         * @return this
         */
        @Nonnull
        private Builder add( @Nonnull final String word, @Nonnull final ImmutableBoolContext context )
        {
            return add( new PathMatchElement<ImmutableBoolContext>( word, context ) );
        }

        /**
         * @param item item to add to the search path
         */
        @Nonnull
        public Builder add( @Nonnull final Item<?> item )
        {
            // Word and context come from two independent visits: the id decides the word, the item
            // itself decides the context.
            return add( item.getId().accept( new ItemIdPathVisitor() ), item.accept( new ItemContextVisitor() ) );
        }

        /**
         * Adds the profile to the search path.
         * 
         * @param roles PersonRole of the profile
         * @return this
         */
        @Nonnull
        public Builder addProfile( @Nonnull final Set<PersonRole> roles )
        {
            // All roles go into one multi-match context under the PROFILE word.
            return add( ItemType.PROFILE.name(), createProfileBoolContext( roles ) );
        }

        /**
         * Adds the {@link ItemType#STARTPAGE} to the search path.
         */
        @Nonnull
        public Builder addStartpage()
        {
            // Unlike ANY_STARTPAGE, this element gets EMPTY_CONTEXT.
            return add( ItemType.STARTPAGE.name() );
        }

        /**
         * @param pathMatchElement path element to add
         * @return this
         */
        @Nonnull
        public Builder add( @Nonnull final PathMatchElement<ImmutableBoolContext> pathMatchElement )
        {
            // Every other add overload ends here, so this is the one place elements enter the
            // list.
            _path.add( pathMatchElement );
            return this;
        }

        /**
         * @return the built {@link Path}
         */
        @Nonnull
        public Path build()
        {
            // A plain build has no action, so the action parameter is null.
            return new Path( buildPath(), null );
        }

        /**
         * @return the built list
         */
        @Nonnull
        private ImmutableList<PathMatchElement<ImmutableBoolContext>> buildPath()
        {
            return _path.build();
        }
    }

    /**
     * @return the path
     */
    @Nonnull
    public ImmutableList<PathMatchElement<ImmutableBoolContext>> getPath()
    {
        return _path;
    }

    @CheckForNull
    public String getActionParameter()
    {
        return _actionParameter;
    }

    @Override
    public String toString()
    {
        final String pathString =
            Joiner.on( '/' ).skipNulls().join(
                Iterables.transform( _path, new Function<PathMatchElement<ImmutableBoolContext>, String>()
                {
                    @Override
                    public String apply( final PathMatchElement<ImmutableBoolContext> e )
                    {
                        return e.getWord();
                    }
                } ) );
        return MoreObjects.toStringHelper( this ).add( "path", pathString ).toString();
    }

    @Nonnull
    private static ImmutableBoolContext createProfileBoolContext( @Nonnull final Set<PersonRole> roles )
    {
        // The set builder drops repeated NameAndParam values; an empty role set gives multiMatch
        // of an empty set.
        final ImmutableSet.Builder<NameAndParam> roleStrings = ImmutableSet.builder();
        for ( final PersonRole role : roles )
        {
            roleStrings.add( role.getNameAndParam() );
        }

        return BoolContexts.multiMatch( roleStrings.build() );
    }

    @ParametersAreNonnullByDefault
    private static final class ItemIdPathVisitor implements DefaultItemIdVisitor<String>
    {
        @Override
        public String visitDefault( final ItemId id )
        {
            return id.getType().name();
        }

        @Override
        public String visit( @Nonnull final PseudoEntityItemId id )
        {
            return ItemType.ENTITY.name();
        }
    }

    /**
     * Supplies the element context for an item; item kinds without an override fall back to
     * visitDefault and get an empty context.
     */
    private static final class ItemContextVisitor extends ItemVisitor.DefaultItemVisitor<ImmutableBoolContext>
    {
        private static final String INITIAL_DRAFT = "INITIAL_DRAFT";

        private static final String SCHEDULED_POST = "SCHEDULED_POST";

        @Nonnull
        @Override
        public ImmutableBoolContext visit( final EntityItem item )
        {
            final DBEntity entity = item.getEntity();

            // An entity without any status is matched on its type name alone.
            final ImmutableSet<EntityStatusClientModel> statusList = entity.getEntityStatus();
            if ( statusList.isEmpty() )
            {
                return BoolContexts.singleMatch( entity.getType().getName() );
            }

            // Otherwise the context offers the type name, every status name and, for an initial
            // draft, INITIAL_DRAFT, all without parameters; a type A with statuses S1 and S2 that
            // is an initial draft gives {A, S1, S2, INITIAL_DRAFT}.
            final ImmutableSet.Builder<NameAndParam> option = ImmutableSet.builder();
            option.add( NameAndParam.FROM_STRING_NO_PARAM.apply( entity.getType().getName() ) );

            for ( final EntityStatusClientModel status : statusList )
            {
                option.add( NameAndParam.FROM_STRING_NO_PARAM.apply( status.getName() ) );
            }

            final boolean initialDraft = entity.isInitialDraft();
            if ( initialDraft )
            {
                option.add( NameAndParam.FROM_STRING_NO_PARAM.apply( INITIAL_DRAFT ) );
            }

            return BoolContexts.multiMatch( option.build() );
        }

        @Nonnull
        @Override
        public ImmutableBoolContext visit( @Nonnull final PseudoEntityItem item )
        {
            // Pseudo entities have no status, so only the entity type name is offered.
            return BoolContexts.singleMatch( item.getEntityType().getName() );
        }

        @Nonnull
        @Override
        public ImmutableBoolContext visit( @Nonnull final PollItem pollItem )
        {
            // Polls add no context to their element.
            return BoolContexts.EMPTY_CONTEXT;
        }

        @Nonnull
        @Override
        public ImmutableBoolContext visit( @Nonnull final NewsPostItem newsPostItem )
        {
            // News posts add no context to their element.
            return BoolContexts.EMPTY_CONTEXT;
        }

        @Nonnull
        @Override
        public ImmutableBoolContext visit( @Nonnull final ProfileItem profileItem )
        {
            // Same role context as addProfile(), built from the profile's own roles.
            return createProfileBoolContext( profileItem.getRoles() );
        }

        @Nonnull
        @Override
        public ImmutableBoolContext visit( @Nonnull final WorkstreamItem workstreamItem )
        {
            // Only an unpublished microblog posting gets SCHEDULED_POST; unpublished messages of
            // any other type keep their type name.
            if ( !workstreamItem.getMessage().isPublished()
                 && workstreamItem.getType() == WorkstreamMessageType.MICROBLOG_POSTING )
            {
                return BoolContexts.singleMatch( SCHEDULED_POST );
            }
            else
            {
                return BoolContexts.singleMatch( workstreamItem.getType().name() );
            }
        }

        @Nonnull
        @Override
        public ImmutableBoolContext visit( @Nonnull final FeedItem feedItem )
        {
            // The feed's app id string is upper-cased before it becomes the single-match value.
            return BoolContexts.singleMatch( feedItem.getId().getAppId().getId().toUpperCase() );
        }

        @Nonnull
        @Override
        protected ImmutableBoolContext visitDefault( @Nonnull final Item<?> item )
        {
            // Every item kind without its own override lands here with an empty context.
            return BoolContexts.EMPTY_CONTEXT;
        }
    }
}
