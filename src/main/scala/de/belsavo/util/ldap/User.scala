/*
 * Immutable record of one directory user, holding identity fields and three role flags.
 */
package de.belsavo.util.ldap

/**
 * extractUser builds it with all flags false, then assignRoles copies in the flags from the group
 * names.
 */
case class User(login: String, name: String, email: String, distinguishedName: String, admin: Boolean, projectAdmin: Boolean, projectUser: Boolean)
