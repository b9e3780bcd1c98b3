/*
 * Checks User: getAccounts must return every account on the device whatever its type, and equality
 * must ignore the case of the name but not the account type.
 */
package com.dalmefen.calculator.material;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserTest {
    @Test
    public void getAccountsReturnsAccountsOfEveryType() {
        Context context = RuntimeEnvironment.getApplication();
        Account[] accounts = {
                new Account("ann@example.com", User.ACCOUNT_TYPE_GOOGLE),
                new Account("ann", User.ACCOUNT_TYPE_DROPBOX),
                new Account("ann", "com.example.other")};
        for (Account account : accounts) {
            // The array comparison expects the accounts back in the same order they are added
            // here.
            shadowOf(AccountManager.get(context)).addAccount(account);
        }
        assertArrayEquals(accounts, User.getAccounts(context));
    }

    @Test
    public void usersDifferingInNameCaseOnlyAreEqualButNotAcrossTypes() {
        User user = new User("Ann", User.ACCOUNT_TYPE_GOOGLE);
        User sameInOtherCase = new User("aNN", User.ACCOUNT_TYPE_GOOGLE);
        assertEquals(user, sameInOtherCase);
        // Equal users must also hash alike, or they would break as HashMap keys.
        assertEquals(user.hashCode(), sameInOtherCase.hashCode());
        assertNotEquals(user, new User("Ann", User.ACCOUNT_TYPE_DROPBOX));
    }
}
