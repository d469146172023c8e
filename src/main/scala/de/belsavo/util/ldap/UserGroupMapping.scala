package de.belsavo.util.ldap

object UserBelongsToGroup extends UserGroupMapping
object GroupHasMembers extends UserGroupMapping

/**
 * Singleton with an empty body, so every member comes from UserGroupMapping.
 */
object DynamicSearch extends UserGroupMapping

/**
 * Sealed: only the three objects above can extend it, so matches on it can be checked for
 * exhaustiveness.
 */
sealed trait UserGroupMapping
