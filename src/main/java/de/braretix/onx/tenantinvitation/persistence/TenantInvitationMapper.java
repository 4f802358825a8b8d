/*
 * MyBatis mapper for the tenant_invitation table: two queries read rows by tenant or by code and
 * build TenantInvitation objects through its constructor, one statement inserts or updates a row,
 * and one deletes a tenant's rows. Each query lists the four columns in the order the constructor
 * takes them.
 */
package de.braretix.onx.tenantinvitation.persistence;

import de.braretix.onx.container.shared.model.TenantId;
import de.braretix.onx.tenantinvitation.model.TenantInvitation;

import java.util.Set;

import org.apache.ibatis.annotations.Arg;
import org.apache.ibatis.annotations.ConstructorArgs;
import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.ResultType;
import org.apache.ibatis.annotations.Select;
import org.jspecify.annotations.Nullable;

@Mapper
public interface TenantInvitationMapper {


    /**
     * Returns all invitations of one tenant, one per row, possibly under several codes.
     */
    @Select("""
            SELECT tenant_id, tenant_invitation_code, email_verification_enabled, block_user_after_registration
            FROM tenant_invitation
            WHERE tenant_id = #{tenantId}
            """)
    @ConstructorArgs({@Arg(column = "tenant_id", javaType = TenantId.class, id = true),
            @Arg(column = "tenant_invitation_code", javaType = String.class),
            @Arg(javaType = boolean.class, column = "email_verification_enabled"),
            @Arg(javaType = boolean.class, column = "block_user_after_registration")})
    @ResultType(TenantInvitation.class)
    @Nullable
    Set<TenantInvitation> getAllByTenant( @Param("tenantId") final TenantId tenantId );

    @ConstructorArgs({@Arg(column = "tenant_id", javaType = TenantId.class, id = true),
            @Arg(column = "tenant_invitation_code", javaType = String.class),
            @Arg(javaType = boolean.class, column = "email_verification_enabled"),
            @Arg(javaType = boolean.class, column = "block_user_after_registration")})
    @Select("""
            SELECT tenant_id, tenant_invitation_code, email_verification_enabled, block_user_after_registration
            FROM tenant_invitation
            WHERE tenant_invitation_code = #{tenantInvitationCode}
            """)
    @ResultType(TenantInvitation.class)
    @Nullable
    Set<TenantInvitation> getTenantInvitationCode( @Param("tenantInvitationCode") final String tenantInvitationCode );

    /**
     * ON CONFLICT needs a unique constraint or index on (tenant_id, tenant_invitation_code); a
     * clash with an existing pair updates only the two flags and leaves tenant and code unchanged.
     */
    @Insert("""
            INSERT INTO tenant_invitation (tenant_id, tenant_invitation_code, email_verification_enabled, block_user_after_registration)
            VALUES ( #{tenantId}, #{tenantInvitationCode}, #{emailVerificationEnabled}, #{blockUserAfterRegistration} )
            ON CONFLICT(tenant_id, tenant_invitation_code)
            DO UPDATE SET
                email_verification_enabled = #{emailVerificationEnabled},
                block_user_after_registration = #{blockUserAfterRegistration}
            """)
    void upsertTenantInvitation( @Param("tenantId") final TenantId tenantId,
                                 @Param("tenantInvitationCode") final String tenantInvitationCode,
                                 @Param("emailVerificationEnabled") final boolean emailVerificationEnabled,
                                 @Param("blockUserAfterRegistration") final boolean blockUserAfterRegistration );

    /**
     * Deletes all rows of the tenant, not a single code.
     */
    @Delete("DELETE FROM tenant_invitation WHERE tenant_id = #{tenantId}")
    void deleteTenantInvitation(final TenantId tenantId);
}
