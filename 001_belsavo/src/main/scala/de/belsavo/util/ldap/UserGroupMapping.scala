package de.belsavo.util.ldap

object UserBelongsToGroup extends UserGroupMapping
object GroupHasMembers extends UserGroupMapping

/**
 * Sealed: only the two objects above can extend it, so matches on it can be checked for
 * exhaustiveness.
 */
sealed trait UserGroupMapping
