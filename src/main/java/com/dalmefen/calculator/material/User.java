/*
 * Pairs a user name with an account type as a value object whose equality ignores the name's
 * letter case but not the type's, with a static helper that lists the device's accounts through
 * the system account service.
 */
package com.dalmefen.calculator.material;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * Holds a user name together with its account type.
 */
public final class User {
    private final String mUserName;
    private final String mType;

    public static final String ACCOUNT_TYPE_GOOGLE = "com.google";
    public static final String ACCOUNT_TYPE_DROPBOX = "com.dropbox.android.account";

    public User(String userName, String type) {
        mUserName = userName;
        mType = type;
    }

    /**
     * Returns every account the account service reports, of any type, without using or building a
     * User.
     */
    public static Account[] getAccounts(Context context){
        AccountManager accountManager = (AccountManager) context.getSystemService(
                Context.ACCOUNT_SERVICE);
        return accountManager.getAccounts();
    }

    public String getUserName(){
        return mUserName;
    }

    public String getType(){
        return mType;
    }

    @Override
    public int hashCode() {
        // User names compare case-insensitively in equals, so hash them the same way
        return (getUserName().toLowerCase() + ":" + getType()).hashCode();
    }

    @Override
    public boolean equals(Object o) {
        // Example: ("Ann", "com.google") equals ("ANN", "com.google"), but not ("Ann",
        // "COM.GOOGLE"), since only names are lowercased.
        return (o instanceof User) &&
                ((getUserName().toLowerCase().equals(((User) o).getUserName().toLowerCase())) &&
                        (getType().equals(((User) o).getType())));
    }
}
