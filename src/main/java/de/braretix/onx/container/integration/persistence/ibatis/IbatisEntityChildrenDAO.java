/*
 * Loads parent and child relations between entities through statements built for "EntityChildren".
 * Each public method wraps a one-level query in a NullPermeableFunction and hands it, with the
 * starting ids, to RelationUtil.loadTransitiveRelations, which decides how often the query runs.
 * The methods differ in the statement used, the extra filter parameters, and whether parent or
 * child is the multimap key.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.util.RelationUtil;
import de.braretix.onx.container.integration.persistence.EntityChildrenDAO;
import de.braretix.onx.container.integration.persistence.model.ParentChildEntityType;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.container.shared.model.InheritsRole;
import de.braretix.onx.util.shared.NullPermeableFunction;

import java.util.Collection;
import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class IbatisEntityChildrenDAO implements EntityChildrenDAO
{
  private final IbatisStatementBuilder _statementBuilder;

  @Autowired
  public IbatisEntityChildrenDAO( StatementBuilderFactory statementBuilderFactory )
  {
    _statementBuilder = statementBuilderFactory
        .ibatisStatementBuilder( "EntityChildren" );
  }

  @Override
  public ImmutableSetMultimap<EntityId, EntityId> getEntityChildren(
      Set<EntityId> parentIds )
  {
    return RelationUtil
        .loadTransitiveRelations( parentIds, new NullPermeableFunction<Set<EntityId>, ImmutableSetMultimap<EntityId, EntityId>>()
        {
          @Override
          protected ImmutableSetMultimap<EntityId, EntityId> applySafe( Set<EntityId> input )
          {
            // Loads one level of rows for the ids supplied by loadTransitiveRelations, keyed by
            // parent_id with child_id values.
            return _statementBuilder.select( "getEntityChildrenByParentIds" ).partition( input )
                .asSetMultimap( "parent_id", "child_id" );
          }
        } );
  }

  @Override
  public ImmutableSetMultimap<EntityId, EntityId> getInheritedEntityChildren(
      ImmutableSet<EntityId> parentIds,
      Collection<ParentChildEntityType> allowedParentChildEntityTypes,
      ImmutableSet<EntityType> childTypes,
      InheritsRole inheritsRole )
  {
    // Returns an empty multimap without querying when no parent-child type pair is allowed, or
    // when childTypes is non-null but empty. A null childTypes instead means no result type
    // filter.
    if ( allowedParentChildEntityTypes.isEmpty() || ( childTypes != null && childTypes.isEmpty() ) )
    {
      return ImmutableSetMultimap.of();
    }

    ImmutableMap.Builder<String, Object> parameterMapBuilder = ImmutableMap.builder();
    // This is true only for INHERIT_ADMINS. Any other role, or null, gives false because equals is
    // called on the constant.
    parameterMapBuilder.put( "inheritsAdmin", InheritsRole.INHERIT_ADMINS.equals( inheritsRole ) );
    parameterMapBuilder.put( "allowedChildTypes", IbatisDAOUtil.toIbatisList( allowedParentChildEntityTypes ) );
    // Leaving the resultChildTypes key out is how a null childTypes reaches the statement. For
    // example, a null childTypes gives a map holding only inheritsAdmin and allowedChildTypes.
    if ( childTypes != null )
    {
      parameterMapBuilder.put( "resultChildTypes", IbatisDAOUtil.toIbatisList( childTypes ) );
    }
    // The map is built once outside the callback, so every query issued through
    // loadTransitiveRelations reuses the same filters and only the id set passed as parentIds
    // varies.
    final ImmutableMap<String, Object> parameterMap = parameterMapBuilder.build();

    return RelationUtil
        .loadTransitiveRelations( parentIds, new NullPermeableFunction<Set<EntityId>, ImmutableSetMultimap<EntityId, EntityId>>()
        {
          @Override
          protected ImmutableSetMultimap<EntityId, EntityId> applySafe( Set<EntityId> input )
          {
            return _statementBuilder.select( "getInheritedEntityChildren" )
                .partition( "parentIds", input, parameterMap )
                .asSetMultimap( "parent_id", "child_id" );
          }
        } );
  }

  @Override
  public ImmutableSetMultimap<EntityId, EntityId> getAllEntityParents( Set<EntityId> childIds )
  {
    return RelationUtil
        .loadTransitiveRelations( childIds, new NullPermeableFunction<Set<EntityId>, ImmutableSetMultimap<EntityId, EntityId>>()
        {
          @Override
          protected ImmutableSetMultimap<EntityId, EntityId> applySafe( Set<EntityId> input )
          {
            // The columns swap roles here: child_id is the key and parent_id the value, so the
            // result maps each child to its parents.
            return _statementBuilder.select( "getDirectEntityParents" ).partition( input )
                .asSetMultimap( "child_id", "parent_id" );
          }
        } );
  }
}
