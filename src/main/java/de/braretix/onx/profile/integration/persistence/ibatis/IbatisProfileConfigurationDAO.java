/*
 * Stores and loads a single profile attribute configuration through a statement builder named
 * ProfileConfiguration. A write is done as a parameterless delete followed by an insert of the new
 * value, both inside one transaction callback. A read selects one object and casts it to the model
 * type.
 */
package de.braretix.onx.profile.integration.persistence.ibatis;

import de.braretix.onx.common.integration.persistence.StatementBuilderFactory;
import de.braretix.onx.common.integration.persistence.ibatis.IbatisStatementBuilder;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.profile.integration.persistence.ProfileConfigurationDAO;

import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

@Repository
@ParametersAreNonnullByDefault
public class IbatisProfileConfigurationDAO implements ProfileConfigurationDAO {
  private final TransactionHelper _transactionHelper;
  private final IbatisStatementBuilder _ibatisStatementBuilder;

  @Autowired
  public IbatisProfileConfigurationDAO(StatementBuilderFactory statementBuilderFactory,
      TransactionHelper transactionHelper) {
    _transactionHelper = transactionHelper;
    _ibatisStatementBuilder = statementBuilderFactory.ibatisStatementBuilder("ProfileConfiguration");
  }

  @Override
  public void setProfileAttributeConfig(final ProfileAttributeConfigIbatisModel config) {
    _transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {
      @Override
      protected void doInTransactionWithoutResult(TransactionStatus status) {
        // The delete takes no parameter, and it runs before the insert every time a configuration
        // is written.
        _ibatisStatementBuilder.delete("deleteProfileAttributeConfig").noParam();
        _ibatisStatementBuilder.insert("insertProfileAttributeConfig").param("config", config);
      }
    });
  }

  @Override
  public ProfileAttributeConfigIbatisModel getProfileAttributeConfig() {
    // A null result from asObject passes through the cast unchanged, which is how the
    // no-configuration case reaches the caller.
    return (ProfileAttributeConfigIbatisModel) _ibatisStatementBuilder
        .select("getProfileAttributeConfig").noParam().asObject();
  }
}
