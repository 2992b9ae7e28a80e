/*
 * Returns the name of the first account AccountManager reports, or null when it reports none. Both
 * the account array and the name pass through static fields, and the array is cleared only after a
 * name was taken.
 */
package net.elrorix.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountManagerCanary {
   private static Account[] accounts;

   private static String name;

   public static String getFirstAccountName(Context context) {
      String result = null;
      final AccountManager accountManager = AccountManager.get(context);
      accounts = accountManager.getAccounts();
      if (accounts.length > 0) {
         AccountManagerCanary.name = AccountManagerCanary.accounts[0].name;
         AccountManagerCanary.accounts = null;
         result = AccountManagerCanary.name;
      }
      return result;
   }
}
