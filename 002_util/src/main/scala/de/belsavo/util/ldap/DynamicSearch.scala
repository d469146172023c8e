package de.belsavo.util.ldap

/**
 * Singleton with an empty body, so every member comes from UserGroupMapping.
 */
object DynamicSearch extends UserGroupMapping
