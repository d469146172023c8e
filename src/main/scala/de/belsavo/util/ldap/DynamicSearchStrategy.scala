package de.belsavo.util.ldap

import de.belsavo.init
import de.belsavo.util.collection.CollectionUtils
import java.util.{ Set => JSet }
import javax.naming.NamingException
import org.apache.log4j.Logger
import java.text.MessageFormat
import LdapBridge._
import scala.collection.JavaConverters._

class DynamicSearchStrategy(val ldap: LdapSearch, val ldapQuerySettings: LdapQuerySettings) extends GroupSearchStrategy {
  protected val logger = Logger.getLogger(classOf[DynamicSearchStrategy])

  import ldapQuerySettings._
  import ldap._

  @throws(classOf[NamingException])
  override def findUsersByGroupName(groupName: String): JSet[User] =
  {
    val groupDN = dnOfFirstGroup(groupName)
    init(search(MessageFormat.format(userSearchByGroupID, groupDN)).asScala.
      flatMap(extractUser(_)).
      map(assignRoles(_, Set(groupName))).
      toSet.asJava) { users =>
      debug(f"findUsersByGroupName($groupName) => ${CollectionUtils.mkString(users, ",")}")
    }
  }

  @throws(classOf[NamingException])
  override def findUserByLogin(login: String): Option[User] =
  {
    init(search(MessageFormat.format(userSearchByID, escapeFilterValue(login))).asScala.toList.headOption.flatMap(result =>
      {
        val escapedUserDN = escapedDistinguishedNameOf(result)
        val groupNames = search(MessageFormat.format(groupSearchByUserID, escapedUserDN)).asScala.
          flatMap(attributeValue(_, groupIdAttributes)).toSet
        extractUser(result).map(assignRoles(_, groupNames))
      })) { userOpt =>
      debug(f"findUserByLogin($login) => $userOpt")
    }
  }

  /** Escapes the characters with special meaning in LDAP search filters (RFC 4515). */
  private def escapeFilterValue(value: String): String =
    if (value == null) null
    else value.flatMap {
      case '\\'     => "\\5c"
      case '*'      => "\\2a"
      case '('      => "\\28"
      case ')'      => "\\29"
      case '\u0000' => "\\00"
      case c        => c.toString
    }
}
