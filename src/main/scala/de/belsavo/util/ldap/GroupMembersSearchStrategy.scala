/*
 * Resolves LDAP users with their group roles in two directions: from a group to its members
 * through a member attribute, and from a user to its groups through a search on the user's
 * distinguished name. Both public methods pass their result to init together with a debug-logging
 * callback. Caller input is escaped before MessageFormat puts it into a query filter.
 */
package de.belsavo.util.ldap

import javax.naming.NamingException
import de.belsavo.init
import de.belsavo.util.collection.CollectionUtils._
import de.belsavo.util.ldap.LdapBridge._
import java.util
import java.text.MessageFormat
import org.apache.log4j.Logger
import scala.collection.JavaConverters._

class GroupMembersSearchStrategy(val ldap: LdapSearch, val ldapQuerySettings: LdapQuerySettings) extends GroupSearchStrategy {
  protected val logger = Logger.getLogger(classOf[GroupMembersSearchStrategy])

  @throws[NamingException]
  override def findUsersByGroupName(groupName: String): util.Set[User] = init ( {
      // Every value of each matching group's member attribute is looked up, and only the first
      // lookup result is used. Members that yield no user are dropped. Each remaining user is
      // assigned the queried group name.
      ldap.search(MessageFormat.format(ldapQuerySettings.groupSearchByID, escapeFilterValue(groupName))).asScala.toSet[javax.naming.directory.SearchResult]
        .flatMap(group => Option(group.getAttributes.get(ldapQuerySettings.groupMemberAttribute)))
        .flatMap(_.getAll.asScala)
        .flatMap(member => ldap.lookup(member.toString).asScala.toList.headOption
          .flatMap(extractUser)
          .map(assignRoles(_, Set(groupName))))
        .asJava
      }) ((users : util.Set[User]) => debug(String.format("findUsersByGroupName(%s) => %s", groupName, mkString(users, ",") )))

  @throws[NamingException]
  override def findUserByLogin(login: String): Option[User] = init ( {
      // Only the first user hit is used, so no match gives None.
      ldap.search(MessageFormat.format(ldapQuerySettings.userSearchByID, escapeFilterValue(login))).asScala.toList.headOption.flatMap(result => {
        val escapedDN = escapedDistinguishedNameOf(result) // TODO: don't use escaped DN
        val groupNames = ldap.search(MessageFormat.format(ldapQuerySettings.groupSearchByUserID, escapedDN)).asScala.flatMap(attributeValue(_, ldapQuerySettings.groupIdAttributes)).toSet
        extractUser(result).map(assignRoles(_, groupNames))
      })
      }) ((user : Option[User]) => debug(String.format("findUserByLogin(%s) => %s",login, user)))

  /**
   * Replaces each filter-special character with a backslash and two hex digits, so "a*(b" becomes
   * "a\2a\28b".
   */
  private def escapeFilterValue(value: String): String = {
    val sb = new StringBuilder
    value.foreach {
      case '\\' => sb.append("\\5c")
      case '*' => sb.append("\\2a")
      case '(' => sb.append("\\28")
      case ')' => sb.append("\\29")
      case c if c == 0.toChar => sb.append("\\00")
      case c => sb.append(c)
    }
    sb.toString
  }
}
