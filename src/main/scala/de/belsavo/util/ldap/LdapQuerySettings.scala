/*
 * Builds LDAP query settings from a string key/value map, given as either a Scala or a Java map,
 * and falls back to the defaults of a default-constructed case class for any key that is missing.
 * Both apply overloads lead into from, which first drops entries whose value is empty. It then
 * reads each key in one of three ways: as a single string, as a comma-split list, or as a boolean.
 * The userGroupMapping value is matched against three constants, and any other value is logged as
 * a warning and replaced by GroupHasMembers.
 */
package de.belsavo.util.ldap
import java.util

import scala.collection.JavaConverters._
import de.belsavo.util.ldap.LdapBridgeConstants._
import org.apache.log4j.Logger

object LdapQuerySettings {
  val logger = Logger.getLogger(classOf[LdapBridge])
  def apply(settings: Map[String, String]): LdapQuerySettings = {
    from(settings)
  }
  /**
   * Converts the Java map to an immutable Scala map before parsing, so later changes to the Java
   * map are not seen.
   */
  def apply(settings: util.Map[String, String]): LdapQuerySettings = {
    from(settings.asScala.toMap)
  }
  private def from(rawSettings: Map[String, String]): LdapQuerySettings = {
    // The default instance supplies every fallback value, so the defaults are kept only in the
    // case class parameter list.
    val defaultSettings = LdapQuerySettings()
    // empty values count as not set
    val settings = rawSettings.filter { case (_, v) => !v.isEmpty }
    // logLDAPQueries becomes true only for the exact string "true"; a value such as "TRUE" gives
    // false, and a missing key keeps the default.
    new LdapQuerySettings(
      applicationAdminRole = optionalValue(settings, "testbench.roles.applicationadmin", defaultSettings.applicationAdminRole),
      projectAdminRole = optionalValue(settings, "testbench.roles.projectadmin", defaultSettings.projectAdminRole),
      projectUserRole = optionalValue(settings, "testbench.roles.projectuser", defaultSettings.projectUserRole),
      userGroupMapping = userGroupMapping(settings),
      userIdAttribute = optionalValue(settings, "userIdAttribute", defaultSettings.userIdAttribute),
      userFullNameAttributes = optionalValues(settings, "userFullNameAttributes", defaultSettings.userFullNameAttributes),
      userEMailAttributes = optionalValues(settings, "userEMailAttributes", defaultSettings.userEMailAttributes),
      groupIdAttributes = optionalValues(settings, "groupIdAttributes", defaultSettings.groupIdAttributes),
      userSearchByID = optionalValue(settings, "userSearchByID", defaultSettings.userSearchByID),
      groupMemberAttribute = optionalValue(settings, "groupMemberAttribute", defaultSettings.groupMemberAttribute),
      groupSearchByID = optionalValue(settings, "groupSearchByID", defaultSettings.groupSearchByID),
      groupSearchByUserID = optionalValue(settings, "groupSearchByUserID", defaultSettings.groupSearchByUserID),
      userGroupAttribute = optionalValue(settings, "userGroupAttribute", defaultSettings.userGroupAttribute),
      userSearchByGroupID = optionalValue(settings, "userSearchByGroupID", defaultSettings.userSearchByGroupID),
      logLDAPQueries = settings.get("logLDAPQueries").map(_ == "true").getOrElse(defaultSettings.logLDAPQueries)
    )
  }
  private def userGroupMapping(settings: Map[String, String]): UserGroupMapping = {
    // A missing key falls back to GROUP_MEMBERS and so yields GroupHasMembers; an unknown value
    // such as "foo" logs a warning and also yields GroupHasMembers.
    optionalValue(settings, "userGroupMapping", GROUP_MEMBERS) match {
      case LdapBridgeConstants.GROUP_MEMBERS => GroupHasMembers
      case LdapBridgeConstants.USER_GROUPS => UserBelongsToGroup
      case LdapBridgeConstants.DYNAMIC => DynamicSearch
      case illegalMapping =>
        logger.warn(s"Invalid userGroupMapping '$illegalMapping' replaced by $GROUP_MEMBERS.")
        GroupHasMembers
    }
  }
  /**
   * Because from removes empty values first, an empty string never replaces the default here.
   */
  private def optionalValue(settings: Map[String, String], key: String, defaultValue: String): String =
    settings.getOrElse(key, defaultValue)

  /**
   * Splits on commas without trimming, so "mail, email" gives "mail" and " email" with a leading
   * space, and a lone "," gives an empty array.
   */
  private def optionalValues(options: Map[String, String], key: String, defaultValues: Array[String]): Array[String] =
    options.get(key).fold(defaultValues)(value => value.split(","))
}
/**
 * Case class equality compares the Array fields by reference, so two instances whose lists hold
 * the same values in separate arrays are not equal.
 */
final case class LdapQuerySettings(
 applicationAdminRole: String = ITB_ADMINISTRATOR,
 projectAdminRole: String = ITB_PROJECT_ADMINISTRATOR,
 projectUserRole: String = ITB_PROJECT_USER,
 userGroupMapping: UserGroupMapping = GroupHasMembers,
 userIdAttribute: String = CN,
 userFullNameAttributes: Array[String] = USER_FULLNAME_ATTRIBUTES,
 userEMailAttributes: Array[String] = USER_EMAIL_ATTRIBUTES,
 groupIdAttributes: Array[String] = GROUP_ID_ATTRIBUTES,
 userSearchByID: String = USER_SEARCH_BY_ID,
 groupMemberAttribute: String = UNIQUE_MEMBER,
 groupSearchByID: String = GROUP_SEARCH_BY_ID,
 groupSearchByUserID: String = GROUP_SEARCH_BY_USER_ID,
 userGroupAttribute: String = MEMBER_OF,
 userSearchByGroupID: String = USER_SEARCH_BY_GROUP_ID,
 logLDAPQueries: Boolean = LOG_LDAP_QUERIES)
