/*
 * Tests the LDAP bridge against an in-memory UnboundID directory server, started once per class on
 * a free loopback port with schema checking off. The fixture holds three people and five groups.
 * People and groups are linked both ways, through memberOf on people and uniqueMember on groups,
 * so each group-mapping strategy can resolve the same memberships. Names with asterisks and
 * parentheses check that searches escape user input. Each test builds a bridge that binds as the
 * service account and maps roles to group names through the testbench.roles options.
 */
package de.belsavo.util

import javax.naming.NamingException

import com.unboundid.ldap.listener.{ InMemoryDirectoryServer, InMemoryDirectoryServerConfig, InMemoryListenerConfig }
import de.belsavo.util.ldap._
import de.belsavo.util.ldap.LdapBridge.ExtendedAttribute
import org.junit.Assert._
import org.junit.{ AfterClass, BeforeClass, Test }

import scala.collection.JavaConverters._

object LdapTest {
  /**
   * Root entry; people and groups sit in their own organizational units below it.
   */
  val base = "dc=example,dc=com"
  def person(cn: String) = s"cn=$cn,ou=people,$base"
  def group(cn: String) = s"cn=$cn,ou=groups,$base"

  /**
   * Set by startServer and read by every test for the listen port; null until the BeforeClass hook
   * has run.
   */
  var server: InMemoryDirectoryServer = _

  @BeforeClass def startServer(): Unit = {
    val config = new InMemoryDirectoryServerConfig(base)
    // A null schema turns schema checking off, so entries such as persons carrying memberOf need
    // not fit the standard object classes.
    config.setSchema(null)
    // Port 0 lets the system pick a free port, which options later reads through getListenPort;
    // the null socket factory gives a plain, non-TLS listener.
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("loopback", java.net.InetAddress.getLoopbackAddress, 0, null))
    // Extra bind credentials let the bridge authenticate as the service DN, which has no entry of
    // its own.
    config.addAdditionalBindCredentials(s"cn=service,$base", "servicepw")
    server = new InMemoryDirectoryServer(config)
    // Parents are added before their children, because the server refuses an entry whose parent
    // does not exist.
    server.add(s"dn: $base", "objectClass: domain", "dc: example")
    server.add(s"dn: ou=people,$base", "objectClass: organizationalUnit", "ou: people")
    server.add(s"dn: ou=groups,$base", "objectClass: organizationalUnit", "ou: groups")
    // Only this person has displayName and mail, so the other entries exercise the fallbacks for
    // full name and e-mail.
    server.add(s"dn: ${person("ann")}", "objectClass: person", "cn: ann", "displayName: Ann Admin", "sn: Admin",
      "mail: ann@example.com", "userPassword: annpw", s"memberOf: ${group("admins")}", s"memberOf: ${group("users")}")
    server.add(s"dn: ${person("bob")}", "objectClass: person", "cn: bob", "sn: Builder", "userPassword: bobpw",
      s"memberOf: ${group("leads")}")
    // Filter metacharacters in the login and group name check that searches escape them instead of
    // treating them as wildcards or grouping.
    server.add(s"dn: ${person("c*(x)")}", "objectClass: person", "cn: c*(x)", "sn: Star", s"memberOf: ${group("team (x)")}")
    server.add(s"dn: ${group("admins")}", "objectClass: groupOfUniqueNames", "cn: admins", s"uniqueMember: ${person("ann")}")
    server.add(s"dn: ${group("leads")}", "objectClass: groupOfUniqueNames", "cn: leads", s"uniqueMember: ${person("bob")}")
    server.add(s"dn: ${group("team (x)")}", "objectClass: groupOfUniqueNames", "cn: team (x)", s"uniqueMember: ${person("c*(x)")}")
    // A group with no members whose name contains an asterisk, so an escaped search for it finds
    // nobody.
    server.add(s"dn: ${group("team *")}", "objectClass: groupOfUniqueNames", "cn: team *")
    server.add(s"dn: ${group("users")}", "objectClass: groupOfUniqueNames", "cn: users", s"uniqueMember: ${person("ann")}")
    server.startListening()
  }

  /**
   * true also closes any connections still open.
   */
  @AfterClass def stopServer(): Unit = server.shutDown(true)
}

class LdapTest {
  import LdapTest._
  import LdapBridgeConstants._

  /**
   * Connection and service-account settings plus the role-to-group table; mapping chooses how
   * group membership is resolved.
   */
  private def options(mapping: String) = Map(
    "java.naming.provider.url" -> s"ldap://localhost:${server.getListenPort}",
    "java.naming.security.authentication" -> "simple",
    "baseCtxDN" -> base,
    "java.naming.security.principal" -> s"cn=service,$base",
    "java.naming.security.credentials" -> "servicepw",
    "testbench.roles.applicationadmin" -> "admins",
    "testbench.roles.projectadmin" -> "leads",
    "testbench.roles.projectuser" -> "users",
    "userGroupMapping" -> mapping)

  private def bridge(mapping: String = GROUP_MEMBERS) = LdapBridge(options(mapping))

  @Test def ldapQuerySettingsJob(): Unit = {
    // Comma-separated lists become sequences, the empty userSearchByID yields the
    // USER_SEARCH_BY_ID constant, and keys not given keep the defaults.
    val settings = LdapQuerySettings(Map("userIdAttribute" -> "uid", "userEMailAttributes" -> "mail,email", "userSearchByID" -> ""))
    assertEquals("uid", settings.userIdAttribute)
    assertEquals(List("mail", "email"), settings.userEMailAttributes.toList)
    assertEquals(USER_SEARCH_BY_ID, settings.userSearchByID)
    assertEquals(LdapQuerySettings().userFullNameAttributes.toList, settings.userFullNameAttributes.toList)
    val fromJava = LdapQuerySettings(Map("userGroupMapping" -> USER_GROUPS, "logLDAPQueries" -> "true").asJava)
    assertEquals(UserBelongsToGroup, fromJava.userGroupMapping)
    assertTrue(fromJava.logLDAPQueries)
    assertEquals(DynamicSearch, LdapQuerySettings(Map("userGroupMapping" -> DYNAMIC)).userGroupMapping)
    // An unknown mapping name falls back to GroupHasMembers, and only lower-case "true" turns on
    // query logging.
    assertEquals(GroupHasMembers, LdapQuerySettings(Map("userGroupMapping" -> "unknown")).userGroupMapping)
    assertFalse(LdapQuerySettings(Map("logLDAPQueries" -> "TRUE")).logLDAPQueries)
  }

  @Test def ldapBridgeRefusesMissingOptionsAndOtherSchemas(): Unit = {
    // A missing required option is named in the message; a non-LDAP scheme is refused, the scheme
    // check ignores case, and ldaps turns SSL on.
    try { LdapBridge(options(GROUP_MEMBERS) - "baseCtxDN"); fail() }
    catch { case e: IllegalArgumentException => assertTrue(e.getMessage.contains("baseCtxDN")) }
    try { LdapBridge(options(GROUP_MEMBERS) + ("java.naming.provider.url" -> "http://localhost")); fail() }
    catch { case e: IllegalArgumentException => assertTrue(e.getMessage.contains("'ldap', 'ldaps'")) }
    assertTrue(LdapBridge(options(GROUP_MEMBERS) + ("java.naming.provider.url" -> "LDAPS://localhost:1")).isSsl)
  }

  @Test def ldapBridgeJob(): Unit = {
    val ldap = bridge()
    val ann = ldap.findUsersByLogin("ann").get
    assertEquals(Some("ann"), ldap.userLogin(ann))
    assertEquals(Some("Ann Admin"), ldap.userFullName(ann))
    assertEquals(Some("ann@example.com"), ldap.userEMailAddress(ann))
    val bob = ldap.findUsersByLogin("bob").get
    assertEquals(Some("Builder"), ldap.userFullName(bob))
    assertEquals(None, ldap.userEMailAddress(bob))
    assertEquals(None, ldap.findUsersByLogin("nobody"))
    // "*" must not act as a wildcard, so it finds no user.
    assertEquals(None, ldap.findUsersByLogin("*"))
    assertEquals(Some("c*(x)"), ldap.findUsersByLogin("c*(x)").flatMap(ldap.userLogin))
    // The raw search returns the three person entries.
    assertEquals(3, ldap.search("(objectClass=person)").asScala.size)
    assertEquals(List(person("bob")), ldap.lookup(person("bob")).asScala.map(_.getNameInNamespace).toList)
    // memberOf values come back in the order they were stored.
    assertEquals(List(group("admins"), group("users")), ann.getAttributes.get("memberOf").strings.toList)
  }

  @Test def attemptUserLoginChecksThePassword(): Unit = {
    val ldap = bridge()
    assertTrue(ldap.attemptUserLogin(person("ann"), "annpw"))
    // A wrong password may either return false or throw NamingException; the test accepts both.
    try assertFalse(ldap.attemptUserLogin(person("ann"), "wrong")) catch { case _: NamingException => }
    // Empty and null passwords must not count as a login, although a simple bind with an empty
    // password is an unauthenticated bind in LDAP.
    assertFalse(ldap.attemptUserLogin(person("ann"), ""))
    assertFalse(ldap.attemptUserLogin(person("ann"), null))
  }

  @Test def mappedUserGroupsAndUsersByGroupForEachMapping(): Unit =
    // The same role expectations must hold for all three mapping strategies; the mapping name is
    // the assertion message, so a failure shows which strategy broke.
    for (mapping <- Seq(GROUP_MEMBERS, USER_GROUPS, DYNAMIC)) {
      val ldap = bridge(mapping)
      // Membership in admins and users maps to the administrator and project-user roles; groups
      // without a role mapping are left out.
      assertEquals(mapping, Set(ITB_ADMINISTRATOR, ITB_PROJECT_USER), ldap.getMappedUserGroups("ann"))
      assertEquals(mapping, Set(ITB_PROJECT_ADMINISTRATOR), ldap.getMappedUserGroups("bob"))
      assertEquals(mapping, Set(), ldap.getMappedUserGroups("nobody"))
      assertEquals(mapping, Set("ann"), ldap.findUsersByGroup(ITB_ADMINISTRATOR))
      assertEquals(mapping, Set("bob"), ldap.findUsersByGroup(ITB_PROJECT_ADMINISTRATOR))
      // A role with no configured group yields an empty set.
      assertEquals(mapping, Set(), ldap.findUsersByGroup("no role"))
    }

  @Test def groupSearchStrategiesJob(): Unit = {
    val ldap = bridge()
    val settings = ldap.ldapQuerySettings
    // Fields are login, full name, e-mail, DN and three role flags, in the order administrator,
    // project administrator, project user, as the expected values for the fixture's people show.
    val annAsAdmin = User("ann", "Ann Admin", "ann@example.com", person("ann"), true, false, true)
    for (strategy <- Seq(new GroupMembersSearchStrategy(ldap, settings), new UserAttributesSearchStrategy(ldap, settings),
      new DynamicSearchStrategy(ldap, settings))) {
      assertEquals(Some(annAsAdmin), strategy.findUserByLogin("ann"))
      // Without a mail attribute the e-mail falls back to the login, and without displayName the
      // full name falls back to sn.
      assertEquals(Some(User("bob", "Builder", "bob", person("bob"), false, true, false)), strategy.findUserByLogin("bob"))
      assertEquals(None, strategy.findUserByLogin("*"))
      // A user found through a group carries only that group's role, so the project-user flag is
      // false here.
      assertEquals(Set(annAsAdmin.copy(projectUser = false)), strategy.findUsersByGroupName("admins").asScala)
      val star = User("c*(x)", "Star", "c*(x)", person("c*(x)"), false, false, false)
      assertEquals(Some(star), strategy.findUserByLogin("c*(x)"))
      assertEquals(Set(star), strategy.findUsersByGroupName("team (x)").asScala)
      assertEquals(Set(), strategy.findUsersByGroupName("team *").asScala)
    }
  }

  @Test def attributeValueOfADistinguishedName(): Unit = {
    // attributeValue returns the value of the RDN whose type matches one of the given names,
    // ignoring case; with no match it returns None.
    assertEquals(Some("Smith"), LdapBridge.attributeValue("CN=Smith,OU=Staff", Array("cn")))
    assertEquals(Some("Staff"), LdapBridge.attributeValue("CN=Smith,OU=Staff", Array("uid", "ou")))
    assertEquals(None, LdapBridge.attributeValue("CN=Smith", Array("uid")))
  }
}
