/*
 * Shared names for LDAP lookups: role group names, mapping mode keys, attribute names, and search
 * filter templates whose {0} slot takes the searched value.
 */
package de.belsavo.util.ldap

object LdapBridgeConstants {
  val ITB_ADMINISTRATOR = "tautema-administrator"
  val ITB_PROJECT_ADMINISTRATOR = "tautema-project-administrator"
  val ITB_PROJECT_USER = "tautema-user"

  val GROUP_MEMBERS = "group-members"
  val USER_GROUPS = "user-groups"
  val DYNAMIC = "dynamic"

  val CN = "cn"
  val SAM = "SAMAccountName"
  val MEMBER = "member"
  val MEMBER_OF = "memberOf"
  val UNIQUE_MEMBER = "uniqueMember"
  val GROUP_OF_UNIQUE_NAMES = "groupOfUniqueNames"

  val USER_FULLNAME_ATTRIBUTES = Array("displayName", "sn")
  val USER_EMAIL_ATTRIBUTES = Array("mail")

  val GROUP_ID_ATTRIBUTES = Array(CN)

  val USER_SEARCH_BY_ID = s"(&(objectClass=person)($CN={0}))"

  val GROUP_SEARCH_BY_ID = s"(&(objectClass=${GROUP_OF_UNIQUE_NAMES})($CN={0}))"
  /**
   * Finds groups by membership: the {0} value is matched against uniqueMember, so it must be in
   * the form those group entries store.
   */
  val GROUP_SEARCH_BY_USER_ID = s"(&(objectClass=${GROUP_OF_UNIQUE_NAMES})($UNIQUE_MEMBER={0}))"
  val USER_SEARCH_BY_GROUP_ID = s"(&(objectClass=person)($MEMBER_OF={0}))"

  val LOG_LDAP_QUERIES = false

}
