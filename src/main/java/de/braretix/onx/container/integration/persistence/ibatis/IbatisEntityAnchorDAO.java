/*
 * Stores and looks up the anchor strings attached to an entity under each EntityAnchorComponent.
 * It uses statements from a builder created once in the constructor for "EntityAnchor". A write
 * replaces the whole anchor set of one entity and component in a single batch. The reads return
 * anchors for many entities at once, or the components under which one entity holds a given
 * anchor.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.container.integration.persistence.EntityAnchorDAO;
import de.braretix.onx.container.shared.model.EntityAnchorComponent;
import de.braretix.onx.container.shared.model.EntityId;

import java.util.Set;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

@Repository
@ParametersAreNonnullByDefault
public class IbatisEntityAnchorDAO implements EntityAnchorDAO
{
  private final IbatisStatementBuilder _statementBuilder;

  @Autowired
  public IbatisEntityAnchorDAO( StatementBuilderFactory statementBuilderFactory )
  {
    _statementBuilder = statementBuilderFactory
        .ibatisStatementBuilder( "EntityAnchor" );
  }

  @Override
  public void insertEntityAnchors(
      final EntityId entityId,
      final EntityAnchorComponent component, final Set<String> anchors )
  {
    _statementBuilder.batch( new IbatisStatementBuilder.BatchCallback()
    {
      @Override
      public void execute( final SqlMapClient sqlMapClient )
      {
        // The old rows for this entity and component are deleted before the inserts in the same
        // batch. The call therefore replaces rather than adds to the stored anchors, and an empty
        // anchor set leaves none.
        _statementBuilder.delete( "deleteEntityAnchor" ).param(
            "entityId", entityId, "component", component );
        for ( final String anchor : anchors )
        {
          _statementBuilder.insert( "insertEntityAnchor" ).param(
              "entityId", entityId,
              "component", component, "anchor", anchor );
        }
      }
    } );
  }

  @Override
  public ImmutableSetMultimap<EntityId, String> getAnchorsByEntityIds(
      final Set<EntityId> entityIds )
  {
    // The id set goes through partition, and the rows are collected into a multimap keyed by the
    // entityId column with the anchor column as values.
    return _statementBuilder.select( "selectByEntityIds" ).partition( entityIds )
        .asSetMultimap( "entityId", "anchor" );
  }

  @Override
  public ImmutableSet<EntityAnchorComponent> getComponentTypeByEntityIdAndAnchor(
      final EntityId entityId,
      final String anchor )
  {
    // Returns every component under which this entity carries exactly this anchor string, as a
    // set.
    return _statementBuilder.select( "selectComponentByEntityIdAndAnchor" )
        .param( "entityId", entityId,
            "anchor", anchor
        ).asSet();
  }
}
