/*
 * Reads the entities a person is subscribed to, through a statement builder bound to the
 * "MyContents" namespace. The only query passes the person, the two subscribed states, the
 * requested entity types and the count to a database-specific statement and returns its rows as an
 * immutable list. The builder is created once in the constructor and is the class's only state.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.container.integration.persistence.MyContentsDAO;
import de.braretix.onx.container.integration.persistence.model.DBMyContentEntity;
import de.braretix.onx.container.shared.model.EntityType;
import de.braretix.onx.like.shared.model.SubscriptionState;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Implements {@code MyContentsDAO} using Ibatis.
 */
@Repository
@ParametersAreNonnullByDefault
public class IbatisMyContentsDAO implements MyContentsDAO {

    /**
     * Final builder; every select in this class is resolved in the "MyContents" namespace.
     */
    private final IbatisStatementBuilder _ibatisStatementBuilder;

    @Autowired
    public IbatisMyContentsDAO(final StatementBuilderFactory statementBuilderFactory) {
        _ibatisStatementBuilder = statementBuilderFactory.ibatisStatementBuilder("MyContents");
    }

    /**
     * The count is passed to the statement unchanged, and the result order comes from that
     * statement, as the method name promises an ordered list.
     */
    @Override
    public ImmutableList<DBMyContentEntity> getSubscribedEntitiesOrdered(final PersonId personId,
            final ImmutableSet<EntityType> entityTypes, final int count) {
        // Both SUBSCRIBED and SUBSCRIBED_WITHOUT_MAIL count as subscribed, so entities in any
        // other subscription state are left out. The entity types are passed as a list view of the
        // set.
        return _ibatisStatementBuilder.selectDbSpecific("getSubscribedEntitiesOrdered")
                        .param("personId", personId,
                                "subscriptionStates", ImmutableList.of(SubscriptionState.SUBSCRIBED,
                                        SubscriptionState.SUBSCRIBED_WITHOUT_MAIL),
                                "entityTypes", entityTypes.asList(),
                                "count", count)
                        .asList();
    }
}
