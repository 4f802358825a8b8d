/*
 * Lists three user-group modes; the code here attaches no behaviour to them.
 */
package de.braretix.onx.message.model;

public enum ChatUserGroupMode {

    NO_USER_GROUPS,

    ALL_USER_GROUPS,

    USER_GROUPS_WITHOUT_ALL_TENANT_GROUP,
}
