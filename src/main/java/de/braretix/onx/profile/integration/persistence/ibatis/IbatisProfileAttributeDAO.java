/*
 * Implements attribute persistence by turning each DAO call into a named statement on one shared
 * statement builder. Bulk inserts, deletes and reads hand an immutable collection to the builder's
 * partition call, and the deletes return the count that call yields. An update runs a delete
 * followed by an insert of the same attributes inside one transaction callback. Both fields are
 * set once in the constructor and never reassigned.
 */
package de.braretix.onx.profile.integration.persistence.ibatis;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableSet;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.model.ProfileId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.profile.integration.persistence.ProfileAttributeDAO;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Repository
@ParametersAreNonnullByDefault
public class IbatisProfileAttributeDAO implements ProfileAttributeDAO {
  private final IbatisStatementBuilder _ibatisStatementBuilder;
  private final TransactionHelper _transactionHelper;

  @Autowired
  public IbatisProfileAttributeDAO(StatementBuilderFactory statementBuilderFactory,
      TransactionHelper transactionHelper) {
    // The builder is created with the name ProfileAttribute and serves every statement id used in
    // this class.
    _ibatisStatementBuilder = statementBuilderFactory.ibatisStatementBuilder("ProfileAttribute");
    _transactionHelper = transactionHelper;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void insertProfileAttributes(ImmutableList<ProfileAttributeIbatisModel> profileAttributes) {
    // Copying into an ImmutableSet keeps first-seen order and drops repeats; since the model does
    // not override equals, only the same instance listed twice is dropped, so [a, b, a] becomes
    // [a, b] while two separate objects with equal fields both stay.
    _ibatisStatementBuilder.insert("insertProfileAttributes").partition(ImmutableSet.copyOf(profileAttributes));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int deleteProfileAttributesByIds(final ImmutableSet<ProfileAttributeId> attributeIds) {
    return _ibatisStatementBuilder.delete("deleteProfileAttributeByIds").partition(attributeIds);
  }

  @Override
  public int deleteProfileAttributesByPersonIds(ImmutableSet<PersonId> ids) {
    return _ibatisStatementBuilder.delete("deleteProfileAttributeByPersonIds").partition(ids);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int deleteAllProfileAttributesForMigration() {
    return _ibatisStatementBuilder.delete("deleteAllProfileAttributes").noParam();

  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public ImmutableListMultimap<PersonId, ProfileAttributeIbatisModel> getProfileAttributesByPersonIds(
      ImmutableSet<PersonId> personIds) {
    // Rows are grouped under the value of their personId property, as named in the first argument
    // of asListMultimap.
    return _ibatisStatementBuilder.<PersonId, ProfileAttributeIbatisModel>select("getProfileAttributeByPersonIds")
        .partition(personIds).asListMultimap("personId", null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void updateProfileAttributes(final ImmutableList<ProfileAttributeIbatisModel> attributes) {
    // An empty list returns before any transaction is opened or any statement runs.
    if (attributes.isEmpty()) {
      return;
    }
    final ImmutableSet<ProfileAttributeIbatisModel> attributesSet = ImmutableSet.copyOf(attributes);
    _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
      @Override
      protected void doInTransactionWithoutResult(TransactionStatus status) {
        // The same set goes to the delete statement first and to the insert statement second, both
        // inside this one callback, so an update is carried out as a delete followed by a fresh
        // insert.
        _ibatisStatementBuilder.delete("deleteProfileAttributes").partition(attributesSet);
        _ibatisStatementBuilder.insert("insertProfileAttributes").partition(attributesSet);
      }
    });

  }

  @Override
  public void deleteProfileAttributesByName(ProfileId profileId, Integer blockId,
      final ImmutableList<String> attributeNames) {
    // No statement runs for an empty name list, so such a call leaves every row untouched.
    if (attributeNames.isEmpty()) {
      return;
    }
    // The profile id is passed on as its person id, and the block id is bound as blockIndex
    // unchanged.
    _ibatisStatementBuilder.delete("deleteProfileAttributesByNames")
        .param("personId", profileId.asPersonId(), "blockIndex", blockId, "attributeNames", attributeNames);
  }
}
