package de.belsavo.util.ldap

import LdapBridgeConstants.{ITB_ADMINISTRATOR, ITB_PROJECT_ADMINISTRATOR, ITB_PROJECT_USER}

import java.text.MessageFormat

import javax.naming._
import javax.naming.directory._

import org.apache.log4j.Logger

/**
 * Abstracts the communication with the LDAP service.
*/
trait GroupSearchStrategy {

  protected val ldapQuerySettings: LdapQuerySettings
  protected val ldap: LdapSearch

  protected val logger: Logger

  protected def debug(message: String) = {
    if (ldapQuerySettings.logLDAPQueries) {
      logger.debug(message)
    }
  }

  protected def warn(message: String) = logger.warn(message)

  @throws[NamingException]
  def findUsersByGroupName(groupName: String): java.util.Set[User]
  
  @throws[NamingException]
  def findUserByLogin(login: String): Option[User]

  @throws[NamingException]
  final protected def dnOfFirstGroup(groupName: String): String = {
    val groups = ldap.search(MessageFormat.format(ldapQuerySettings.groupSearchByID, escapeFilterValue(groupName)))
    if (groups.hasMoreElements) {
      val escapedDN = escapedDistinguishedNameOf(groups.next())
      if (groups.hasMoreElements) {
        warn(f"More than one group exists with name '${groupName}'.")
      }
      escapedDN
    } else {
      throw new NamingException(f"No group with name '${groupName}' found.")
    }
  }

  final protected def extractUser(result: SearchResult): Option[User] = {
    LdapBridge.attributeValue(result, Array(ldapQuerySettings.userIdAttribute)).map(login => {
      val maybeFullName = LdapBridge.attributeValue(result, ldapQuerySettings.userFullNameAttributes)
      val maybeEmail = LdapBridge.attributeValue(result, ldapQuerySettings.userEMailAttributes)
      User(login, maybeFullName.getOrElse(login), maybeEmail.getOrElse(login), distinguishedNameOf(result), false, false, false)
    })
  }

  final protected def assignRoles(user: User, groupNames: Set[String]): User = {
    user.copy(
      admin = groupNames.exists((g) => rolesMap.get(g).contains(ITB_ADMINISTRATOR)),
      projectAdmin = groupNames.exists((g) => rolesMap.get(g).contains(ITB_PROJECT_ADMINISTRATOR)),
      projectUser = groupNames.exists((g) => rolesMap.get(g).contains(ITB_PROJECT_USER)))
  }

  final protected def distinguishedNameOf(result: SearchResult): String = {
    Option(result.getAttributes.get("distinguishedName")).flatMap((att) => Option(att.get()).map(_.toString))
    .getOrElse(result.getNameInNamespace) // the (unescaped!) DN is the fallback
  }

  final protected def escapedDistinguishedNameOf(result: SearchResult): String = {
    escapeFilterValue(distinguishedNameOf(result))
  }

  private def escapeFilterValue(value: String): String = {
    val sb = new StringBuilder
    value.foreach {
      case '\\' => sb.append("\\5c")
      case '*' => sb.append("\\2a")
      case '(' => sb.append("\\28")
      case ')' => sb.append("\\29")
      case '\u0000' => sb.append("\\00")
      case c => sb.append(c)
    }
    sb.toString
  }

  private val rolesMap = Map(
    ldapQuerySettings.applicationAdminRole -> ITB_ADMINISTRATOR,
    ldapQuerySettings.projectAdminRole -> ITB_PROJECT_ADMINISTRATOR,
    ldapQuerySettings.projectUserRole -> ITB_PROJECT_USER
  )

}
