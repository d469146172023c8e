/*
 * Supplies a JAAS login configuration that knows exactly one application name, fixed at
 * construction. For that name it returns a single required login module entry with no options; for
 * any other name it returns null.
 */
package de.belsavo.util.authentication;

import java.util.HashMap;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

public class AuthenticationConfiguration extends Configuration {

   private final String applicationName;

   public AuthenticationConfiguration(String aplicationName) {
      this.applicationName = aplicationName;
   }

   @Override
   public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
      if (!applicationName.equals(name)) {
         return null;
      } else {
         // REQUIRED means this module must succeed for the login as a whole to succeed.
         AppConfigurationEntry entry = new AppConfigurationEntry(
               "org.jboss.security.ClientLoginModule",
               AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
               new HashMap<String, String>()
         );
         return new AppConfigurationEntry[] { entry };
      }
   }
}
