package de.belsavo.util.ldap

import com.sun.jndi.ldap.LdapCtxFactory
import java.text.MessageFormat
import java.util.Hashtable
import javax.naming.directory._
import javax.naming.ldap.{InitialLdapContext, LdapContext}
import javax.naming.{Context, NamingEnumeration, NamingException}
import org.apache.log4j.Logger
import resource._
import scala.collection.JavaConverters._
import de.belsavo._

object LdapBridge {
  val logger = Logger.getLogger(classOf[LdapBridge])
  private val schemas = Array(("ldap", false), ("ldaps", true))
  private val follow = "follow"

  def apply(options: Map[String, String]): LdapBridge =
    new LdapBridge(
      mandatoryValue(options, "java.naming.provider.url"),
      mandatoryValue(options, "java.naming.security.authentication"),
      mandatoryValue(options, "baseCtxDN"),
      mandatoryValue(options, "java.naming.security.principal"),
      mandatoryValue(options, "java.naming.security.credentials"),
      LdapQuerySettings(options))

  /**
   * A missing key fails fast, so the bridge is never built half-configured.
   */
  private def mandatoryValue(options: Map[String, String], key: String): String = options.getOrElse(
    key, throw new IllegalArgumentException(s"Option $key must be defined for the ldap login module."))

  private[LdapBridge] def searchControls: SearchControls =
    new SearchControls() {
      setSearchScope(SearchControls.SUBTREE_SCOPE)
      // The time limit is in milliseconds, so this is 10 seconds.
      setTimeLimit(10000)
    }

  /**
   * Extracts an attribute using the given array of attribute names. Values are used in their natural order.
   *
   * @param result A LDAP search result holding attributes.
   * @param names Names to use for extracting a value.
   * @return The first matching value wrapped in Some or None.
   */
  @throws[NamingException]
  def attributeValue(result: SearchResult, names: Array[String]): Option[String] =
    // Names are tried in array order. Only the first value of a multi-valued attribute is used.
    names.map(name => (name, result.getAttributes.get(name)))
      .withFilter { case (_, attr) => attr != null } // we are only interested in those values existing
      .map { case (name, attr) => String.valueOf(attr.get) }
      .headOption

  /**
   * Extracts an attribute using the given array of attribute names. Values are used in their natural order.
   *
   * @param dn A LDAP dn of the search result.
   * @param names Names to use for extracting a value.
   * @return The first matching value wrapped in Some or None.
   */
  def attributeValue(dn: String, names: Array[String]): Option[String] =
    // Each pair must be written exactly as name=value, since the value starts one character after
    // the name. Names match case-insensitively by prefix, so with names ("cn") the DN
    // "CN=Smith,OU=Staff" gives Some("Smith").
    dn.split(",").flatMap(pair => names.withFilter(name => pair.toLowerCase.startsWith(name.toLowerCase)).map(name => pair.substring(name.length + 1))) // Each pair has the form name=value.
      .headOption // Take whichever matches first.

  implicit class ExtendedAttribute(val attr: Attribute) {
    def strings: scala.collection.AbstractIterator[String] =
      new scala.collection.AbstractIterator[String] {
        val all: NamingEnumeration[_] = attr.getAll
        var _next: String = _
        // Each call consumes enumeration entries until it finds a String, skipping values of any
        // other type, so call hasNext exactly once before each next.
        def hasNext: Boolean = {
          while (all.hasMore) {
            all.next match {
              case value: String =>
                _next = value
                return true
              case _ => Unit
            }
          }
          false
        }
        // Returns the value found by the last hasNext and does not advance.
        def next(): String = _next
      }
  }

}

case class LdapBridge private (
    ldapURL: String,
    ldapAuth: String,
    baseCtxDN: String,
    connectionLogin: String,
    connectionPassword: String,
    ldapQuerySettings: LdapQuerySettings = LdapQuerySettings()) extends LdapSearch {
  import LdapBridge._

  val isSsl = {
    val url = ldapURL.toLowerCase
    schemas.find(schema => url.startsWith(schema._1 + ":")).fold[Boolean](
      throw new IllegalArgumentException(s"LDAP URL schema must be one of ${schemas.map(s => s"'${s._1}'").mkString(", ")}."))(_._2)
  }

  private val groupSearchStrategy: GroupSearchStrategy =
    ldapQuerySettings.userGroupMapping match {
      case GroupHasMembers => new GroupMembersSearchStrategy(this, ldapQuerySettings)
      case UserBelongsToGroup => new UserAttributesSearchStrategy(this, ldapQuerySettings)
      case DynamicSearch => new DynamicSearchStrategy(this, ldapQuerySettings)
    }

  /**
   * If two role settings name the same LDAP group, the later entry wins and the earlier mapping is
   * lost.
   */
  private val rolesMap = Map(
    ldapQuerySettings.applicationAdminRole -> LdapBridgeConstants.ITB_ADMINISTRATOR,
    ldapQuerySettings.projectAdminRole -> LdapBridgeConstants.ITB_PROJECT_ADMINISTRATOR,
    ldapQuerySettings.projectUserRole -> LdapBridgeConstants.ITB_PROJECT_USER)

  @throws[NamingException]
  def search(filter: String): NamingEnumeration[SearchResult] = {
    log(s"search('$filter') => ldap.search: name='$baseCtxDN', filter='$filter'")
    withLDAPContext(context => context.search(baseCtxDN, filter, searchControls))
  }

  @throws[NamingException]
  def lookup(name: String): NamingEnumeration[SearchResult] = {
    log(s"lookup('$name') => ldap.search: name='$name', filter='(objectClass=*)'")
    withLDAPContext(context => context.search(name, "(objectClass=*)", searchControls))
  }

  @throws[NamingException]
  def attemptUserLogin(login: String, password: String): Boolean =
    // an empty password would lead to an unauthenticated bind which the server accepts without checking credentials
    password != null && !password.isEmpty &&
      // do not use pooling for the user as we only try to bind and immediately close the connection
      managed(newLDAPContext(login, password, pooled = false)).acquireAndGet(context => true)

  /**
   * The service account context is pooled and closed once f returns.
   */
  private def withLDAPContext[A](f: LdapContext => A): A =
    managed(newLDAPContext(connectionLogin, connectionPassword, pooled = true)).acquireAndGet(f)

  @throws[NamingException]
  private def newLDAPContext(login: String, password: String, pooled: Boolean): InitialLdapContext =
    new InitialLdapContext(ldapEnv(login, password, pooled), null)

  @throws[NamingException]
  def findUsersByLogin(login: String): Option[SearchResult] =
    init {
      // escape LDAP filter special characters in the login
      val escapedLogin =
        if (login == null) login
        else login.flatMap(c => if ("\\*()".indexOf(c) >= 0 || c == 0) f"\\${c.toInt}%02x" else c.toString)
      // userSearchByID is a MessageFormat pattern, so the escaped login replaces {0} and single
      // quotes in the pattern are treated as quoting.
      val result = search(MessageFormat.format(ldapQuerySettings.userSearchByID, escapedLogin))
      try {
        // Only the first match is returned. The enumeration is closed even when reading it throws.
        if (result.hasMore()) Some(result.next) else None
      } finally result.close()
    }(result => log(s"findUsersByLogin('$login') => $result"))

  @throws[NamingException]
  def userLogin(searchResult: SearchResult): Option[String] =
    init(LdapBridge.attributeValue(searchResult, Array(ldapQuerySettings.userIdAttribute)))(
      login => log(s"userLogin($searchResult) => $login"))

  @throws[NamingException]
  def userFullName(searchResult: SearchResult): Option[String] =
    init(LdapBridge.attributeValue(searchResult, ldapQuerySettings.userFullNameAttributes))(
      name => log(s"userFullName($searchResult) => $name"))

  @throws[NamingException]
  def userEMailAddress(searchResult: SearchResult): Option[String] =
    init(attributeValue(searchResult, ldapQuerySettings.userEMailAttributes))(
      email => log(s"userEMailAddress($searchResult) => $email"))

  @throws[NamingException]
  def getMappedUserGroups(login: String): Set[String] =
    // The role names whose flag is set on the user that the strategy finds.
    init(groupSearchStrategy.findUserByLogin(login).fold(Set.empty[String])(user => Set(
      LdapBridgeConstants.ITB_ADMINISTRATOR -> user.admin, LdapBridgeConstants.ITB_PROJECT_ADMINISTRATOR -> user.projectAdmin,
      LdapBridgeConstants.ITB_PROJECT_USER -> user.projectUser).collect { case (role, true) => role }))(
      groups => log(s"getMappedUserGroups($login) => $groups"))

  @throws[NamingException]
  def findUsersByGroup(roleName: String): Set[String] =
    // This is a reverse lookup from role to LDAP group. An unknown role gives an empty set without
    // querying LDAP.
    init(rolesMap.withFilter { case (ldapGroup, itbRole) => itbRole.equals(roleName) }.map { case (ldapGroup, itbRole) => ldapGroup }.headOption.
      fold(Set.empty[String]) { groupName => groupSearchStrategy.findUsersByGroupName(groupName).asScala.map(_.login).toSet })(
      users => log(s"findUsersByGroup($roleName) => $users"))

  private def ldapEnv(login: String, password: String, pooled: Boolean): Hashtable[String, String] =
    init(new Hashtable[String, String]())(env => {
      env.put(Context.INITIAL_CONTEXT_FACTORY, classOf[LdapCtxFactory].getName)
      env.put(Context.PROVIDER_URL, ldapURL)
      env.put(Context.SECURITY_AUTHENTICATION, ldapAuth)
      env.put(Context.SECURITY_PRINCIPAL, login)
      env.put(Context.SECURITY_CREDENTIALS, password)
      env.put(Context.REFERRAL, follow)

      // enable connection pooling only when requested
      if (pooled) env.put("com.sun.jndi.ldap.connect.pool", true.toString)
    })

  private def log(entry: String): Unit =
    if (ldapQuerySettings.logLDAPQueries) logger.debug(entry)

}
