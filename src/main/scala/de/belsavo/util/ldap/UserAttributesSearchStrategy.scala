package de.belsavo.util.ldap

import java.text.MessageFormat

class UserAttributesSearchStrategy(val ldap: de.belsavo.util.ldap.LdapSearch,
									     val ldapQuerySettings: de.belsavo.util.ldap.LdapQuerySettings) extends de.belsavo.util.ldap.GroupSearchStrategy {
	import de.belsavo.init
	import collection.JavaConverters._
	
	protected val logger = org.apache.log4j.Logger.getLogger(classOf[de.belsavo.util.ldap.UserAttributesSearchStrategy])
	
	/**
	 * Searches for all users belonging to a given group.
	 *
	 * @throws javax.naming.NamingException
	 * @see de.belsavo.util.ldap.GroupSearchStrategy#findUsersByGroupName(java.lang.String)
	 */
	@throws(classOf[javax.naming.NamingException]) 
	override def findUsersByGroupName(groupName: String) : java.util.Set[de.belsavo.util.ldap.User] = {
		val groupDN = dnOfFirstGroup(groupName)
			init (ldap.search(MessageFormat.format(ldapQuerySettings.userSearchByGroupID, groupDN)).asScala
						.flatMap(user => extractUser(user))
						.map(assignRoles(_, Set(groupName)))
						.toSet[de.belsavo.util.ldap.User].asJava) (users => {
				debug(String.format("findUsersByGroupName(%s) => %s", groupDN, de.belsavo.util.collection.CollectionUtils.mkString(users, ",")))
			})
	}
	
	/**
	 * Searches for the group IDs the user belongs to in the user search result.
	 *
	 * @throws NamingException
	 */
	@throws(classOf[javax.naming.NamingException]) 
	private def groupNamesOf(user: javax.naming.directory.SearchResult) = {
		Option(user.getAttributes.get(ldapQuerySettings.userGroupAttribute))
			.map(attribute =>
							attribute.getAll.asScala
									.toSet
									.flatMap((group: Any) =>	LdapBridge.attributeValue(group.toString, ldapQuerySettings.groupIdAttributes)))
			.getOrElse(Set.empty[String])
	}
	
	/**
	 * Searches for a user by login.
	 *
	 * @throws javax.naming.NamingException
	 * @see de.belsavo.util.ldap.GroupSearchStrategy#findUserByLogin(java.lang.String)
	 */
	@throws(classOf[javax.naming.NamingException]) 
	override def findUserByLogin(login: String) : Option[de.belsavo.util.ldap.User] =
		init (ldap.search(MessageFormat.format(ldapQuerySettings.userSearchByID, escapeFilterValue(login))).asScala
					.toList
					.headOption
					.flatMap(user =>
												extractUser(user).map(assignRoles(_, groupNamesOf(user))))) (user => { 
			debug(String.format("findUserByLogin(%s) => %s",login, user))})

	/**
	 * Escapes a value for use inside an LDAP search filter (RFC 4515).
	 */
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

}
