/*
 * MyBatis mapper for the tenant_invitation table, whose rows pair a tenant_id with an invitation
 * code. Lookups go by code and build TenantInvitation objects from the two columns; inserts add a
 * (tenant_id, code) pair only if that exact pair is not stored yet; deletes go by tenant_id. A
 * tenant can therefore hold several codes at once: storing "a" and then "b" for the same tenant
 * leaves two rows until the delete removes both.
 */
package de.braretix.onx.tenantinvitation.persistence;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenantinvitation.model.TenantInvitation;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.ParametersAreNonnullByDefault;

import org.apache.ibatis.annotations.Arg;
import org.apache.ibatis.annotations.ConstructorArgs;
import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;

/**
 * TenantInvitationMapper holds the SQL statements to select, upsert and delete
 * entries of the tenant invitation table.
 */
@SuppressWarnings("SameReturnValue")
@Mapper
@ParametersAreNonnullByDefault
public interface TenantInvitationMapper {

    /**
     * MyBatis builds each row by calling the TenantInvitation constructor with the Arg entries in
     * the order listed, so they must match its parameters (tenant_id first, then the code).
     */
    @CheckForNull
    @ConstructorArgs( { @Arg( id = true, column = "tenant_id", javaType = TenantId.class ),
        @Arg( column = "tenant_invitation_code", javaType = String.class ) } )
    @Select( "SELECT tenant_id, tenant_invitation_code "
        + "FROM tenant_invitation "
        + "WHERE tenant_invitation_code=#{tenantInvitationCode}" )
    @ResultType( TenantInvitation.class )
    Set<TenantInvitation> getTenantInvitationCode(
        @Param( "tenantInvitationCode" ) String tenantInvitationCode
    );

    /**
     * MyBatis fills _databaseId from its configured database id provider, and the script emits
     * only the block whose test matches it. PostgreSQL's ON CONFLICT on these two columns needs a
     * unique constraint or index covering exactly them.
     */
    @Insert( {
        "<script>",
            "<if test=\"_databaseId == 'POSTGRES'\">",
                "INSERT INTO tenant_invitation (tenant_id, tenant_invitation_code) "
                    + "VALUES( #{tenantId}, #{tenantInvitationCode} ) ",
                "ON CONFLICT(tenant_id, tenant_invitation_code) DO NOTHING",
            "</if>",
            "<if test=\"_databaseId == 'ORACLE'\">",
                "MERGE INTO tenant_invitation t ",
                "USING (SELECT #{tenantId} as tenantId, #{tenantInvitationCode} as tenantInvitationCode from dual) s "
                    + "ON (s.tenantId = t.tenant_id AND s.tenantInvitationCode = t.tenant_invitation_code)"
                    + "WHEN NOT MATCHED THEN INSERT (tenant_id, tenant_invitation_code) "
                    + "VALUES( #{tenantId}, #{tenantInvitationCode})",
            "</if>",
        "</script>" } )
    void upsertTenantInviteCode( @Param( "tenantId" ) TenantId tenantId,
        @Param( "tenantInvitationCode" ) String tenantInvitationCode );

    /**
     * Removes every row of the tenant, whatever its code, and does nothing when the tenant has
     * none.
     */
    @Delete( "DELETE FROM tenant_invitation "
        + "WHERE tenant_id = #{tenantId}" )
    void deleteTenantInvitation( TenantId tenantId );
}
