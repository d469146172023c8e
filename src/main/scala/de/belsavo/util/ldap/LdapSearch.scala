/*
 * Declares the directory-search contract used by the LDAP code: filter search, name lookup and
 * single-user lookup by login, each able to throw NamingException.
 */
package de.belsavo.util.ldap

import javax.naming._
import javax.naming.directory._

trait LdapSearch {
  @throws(classOf[NamingException])
  def search(filter: String): NamingEnumeration[SearchResult] 

  @throws(classOf[NamingException])
  def lookup(name: String): NamingEnumeration[SearchResult]

  @throws(classOf[NamingException])
  def findUsersByLogin(login: String): Option[SearchResult]
}
