/*
 * Persists friendships and friend invitations by running named statements of the Friends SQL map,
 * either directly on the SqlMapClient through IbatisDAOUtil or through a statement builder. Each
 * method packs its arguments into a parameter object whose keys are the placeholders of the mapped
 * statement, so a key renamed here must be renamed in the SQL map too. Lookups and deletions for
 * sets of persons pass the ids through IDS_TO_IBATIS_LIST before they reach the statement.
 */
package de.braretix.onx.person.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.person.integration.persistence.DBPersonRelation;
import de.braretix.onx.person.integration.persistence.FriendsDAO;
import de.braretix.onx.person.shared.model.PersonIdWithMessage;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
@ParametersAreNonnullByDefault
public class IbatisFriendsDAO implements FriendsDAO {
  /**
   * Prefix, dot included, for every statement id used with the raw SqlMapClient; the builder below
   * is given the bare name instead.
   */
  private static final String NAMESPACE = "Friends.";

  private final SqlMapClient _sqlMapper;

  private final IbatisStatementBuilder _statementBuilder;

  @Autowired
  public IbatisFriendsDAO(final StatementBuilderFactory statementBuilderFactory,
      @Qualifier("sqlMapClient") final SqlMapClient sqlMapClient) {
    _statementBuilder = statementBuilderFactory.ibatisStatementBuilder("Friends");
    _sqlMapper = sqlMapClient;
  }

  @Override
  public List<DBPersonRelation> getFriendRelationsOf(final Set<? extends PersonId> persons) {
    // ImmutableSet.copyOf takes a snapshot of the caller's set, so later changes cannot affect the
    // query, and it fails fast on null elements.
    return IbatisDAOUtil.wrappedPartitionQueryForImmutableList(_sqlMapper, NAMESPACE + "getFriendRelationsOf",
        ImmutableSet.copyOf(persons), IbatisDAOUtil.IDS_TO_IBATIS_LIST);
  }

  @Override
  public void removeFriend(final PersonId loggedInPersonId, final PersonId friendId) {
    // This statement takes the lowercase keys userid and friendid, while the others use userId and
    // friendId; each key must match its own mapped statement.
    IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + "removeFriend",
        ImmutableMap.of("userid", loggedInPersonId, "friendid", friendId));
  }

  @Override
  public void removeInvitation(final PersonId personId, final PersonId friendId) {
    IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + "removeInvitation",
        ImmutableMap.of("userId", personId, "friendId", friendId));
  }

  @Override
  public void addInvitation(final PersonId personId, final PersonId friendId, final String message) {
    // A mutable HashMap is built here, which, unlike ImmutableMap.of, accepts a null message
    // value.
    final Map<String, Object> params = Maps.newHashMap();
    params.put("userId", personId);
    params.put("friendId", friendId);
    params.put("message", message);
    IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "addInvitation", params);
  }

  @Override
  public boolean hasInvited(final PersonId personId, final PersonId friendId) {
    // Any result other than Boolean.TRUE, a null result included, yields false.
    return Boolean.TRUE.equals(IbatisDAOUtil.wrappedQueryForObject(_sqlMapper,
        NAMESPACE + "hasInvited", ImmutableMap.of("personId", personId, "friendId", friendId)));
  }

  @Override
  public List<PersonIdWithMessage> getInvitations(final PersonId personId) {
    return IbatisDAOUtil.wrappedQueryForList(_sqlMapper,
        NAMESPACE + "getInvitations", personId);
  }

  @Override
  public void addFriend(final PersonId personId, final PersonId friendId) {
    IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "addFriend",
        ImmutableMap.of("userId", personId, "friendId", friendId));
  }

  @Override
  public void deleteFriendshipsForDeletedPersons(final Set<PersonId> personIds) {
    IbatisDAOUtil.wrappedPartitionDelete(_sqlMapper, NAMESPACE + "deleteFriendsForPerson",
        personIds, IbatisDAOUtil.IDS_TO_IBATIS_LIST);
  }

  @Override
  public void deleteInvitationsForDeletedPersons(final Set<PersonId> personIds) {
    IbatisDAOUtil.wrappedPartitionDelete(_sqlMapper, NAMESPACE + "deleteInvitationsForPerson",
        personIds, IbatisDAOUtil.IDS_TO_IBATIS_LIST);
  }

  @Override
  public int forAllFriendships(final BiConsumer<PersonId, PersonId> consumer) {
    // Hands the from and to ids of each row of forAllFriendships to the consumer, in that order;
    // the returned count comes from executeWithBiConsumer.
    return _statementBuilder.<DBPersonRelation>select("forAllFriendships")
        .noParam()
        .executeWithBiConsumer(DBPersonRelation::getFrom, DBPersonRelation::getTo, consumer);
  }
}
