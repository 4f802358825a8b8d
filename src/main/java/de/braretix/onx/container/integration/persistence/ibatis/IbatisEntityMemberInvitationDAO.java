/*
 * Reads and writes internal member invitations, each keyed by an entity id and a person id,
 * through iBatis statements in the EntityMemberInvitation namespace. Query rows are mapped to
 * invitation objects by one static converter shared by the single and list lookups. Updating is a
 * delete followed by an insert of the same key, run through the injected transaction helper.
 */
package de.braretix.onx.container.integration.persistence.ibatis;

import com.ellebex.toro.common.integration.persistence.ibatis.IbatisDAOUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.ibatis.sqlmap.client.SqlMapClient;

import de.braretix.onx.common.shared.model.PersonId;
import de.braretix.onx.common.shared.server.TransactionHelper;
import de.braretix.onx.common.shared.util.CollectionUtil;
import de.braretix.onx.container.integration.persistence.EntityMemberInvitationDAO;
import de.braretix.onx.container.integration.persistence.model.DBEntityMemberInvitation;
import de.braretix.onx.container.shared.model.EntityId;
import de.braretix.onx.container.shared.model.EntityMemberInternalInvitation;
import de.braretix.onx.container.shared.model.EntityType;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;

/**
 * Ibatis implementation of {@link EntityMemberInvitationDAO}.
 */
@Repository
public class IbatisEntityMemberInvitationDAO implements EntityMemberInvitationDAO {
	private static final String NAMESPACE = "EntityMemberInvitation.";

	private final SqlMapClient _sqlMapper;

	private final TransactionHelper _transactionHelper;

	@Autowired
	@ParametersAreNonnullByDefault
	public IbatisEntityMemberInvitationDAO(@Qualifier("sqlMapClient") final SqlMapClient sqlMapClient, final
	TransactionHelper transactionHelper) {
		_sqlMapper = sqlMapClient;
		_transactionHelper = transactionHelper;
	}

	@Override
	public EntityMemberInternalInvitation getInvitationById(final EntityId entityId, final PersonId personId) {
		// Both ids are passed as named map parameters; when no invitation exists for the pair, the
		// result is null.
		final DBEntityMemberInvitation dbModel = (DBEntityMemberInvitation) IbatisDAOUtil.wrappedQueryForObject(
				_sqlMapper, NAMESPACE
				+ "getInternalInvitationById", ImmutableMap.of("personId", personId, "entityId", entityId));

		return dbModel != null ? convertInternalInvitation(dbModel) : null;
	}

	/**
	 * Copies the row's fields, including its creation date as stored, and returns null for a null
	 * row.
	 */
	@CheckForNull
	private static EntityMemberInternalInvitation convertInternalInvitation(@Nullable final DBEntityMemberInvitation
			invitation) {
		if (invitation == null) {
			return null;
		}
		return new EntityMemberInternalInvitation(invitation.getEntityId(), invitation.getPersonId(), invitation
				.getInviterId(), invitation.getInviteMessage(), invitation.getCreateDate());
	}

	@Override
	public ImmutableList<EntityMemberInternalInvitation> getInvitationsForUser(final PersonId personId, final
	ImmutableSet<EntityType> entityTypes) {
		// An empty type set returns an empty list without running the query.
		if (CollectionUtil.isEmpty(entityTypes)) {
			return ImmutableList.of();
		}

		// The types are passed to the statement as a list view of the set.
		final ImmutableList<DBEntityMemberInvitation> result = IbatisDAOUtil.wrappedQueryForImmutableList(_sqlMapper,
				NAMESPACE + "getInvitationsForUser",
				ImmutableMap.of("personId", personId, "entityTypes", entityTypes.asList()));
		return result.stream().map(IbatisEntityMemberInvitationDAO::convertInternalInvitation)
				.collect(ImmutableList.toImmutableList());
	}

	@Override
	public void insertInvitation(final EntityId entityId, final PersonId personId, final PersonId inviterId, final
	String invitationMessage) {
		// ImmutableMap.of rejects null values, so every argument, the message included, must be
		// non-null or the call throws before reaching the database.
		IbatisDAOUtil.wrappedInsert(_sqlMapper, NAMESPACE + "insertInternalInvitation", ImmutableMap.of("entityId",
				entityId, "personId", personId, "inviterId", inviterId, "message", invitationMessage));
	}

	@Override
	public void deleteInvitation(final EntityId entityId, final PersonId personId) {
		IbatisDAOUtil.wrappedDelete(_sqlMapper, NAMESPACE + "deleteInternalInvitation", ImmutableMap.of("entityId",
				entityId, "personId", personId));

	}

	@Override
	public void updateInvitation(final EntityId entityId, final PersonId personId, final PersonId inviterId, final
	String invitationMessage) {
		// Delete runs before insert inside one transaction callback, so the new row never meets an
		// existing row for the same entity and person.
		_transactionHelper.doInTransactionWithoutResult(new TransactionCallbackWithoutResult() {

			@Override
			protected void doInTransactionWithoutResult(@Nonnull final TransactionStatus transactionStatus) {
				// Calls name the outer instance explicitly because this code runs inside the
				// anonymous callback.
				IbatisEntityMemberInvitationDAO.this.deleteInvitation(entityId, personId);
				IbatisEntityMemberInvitationDAO.this.insertInvitation(entityId, personId, inviterId, invitationMessage);
			}
		});
	}

}
