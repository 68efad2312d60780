// Stand-in for Google+ sign-in: the signed-in player is the account chosen on the sign-in screen
// (GoogleApiClient.setSignedInPlayer).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final String API = "Plus.API";
    public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";

    public static final People PeopleApi = new People();
    public static final Account AccountApi = new Account();

    public static class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return client.isConnected() ? GoogleApiClient.getSignedInPlayer() : null;
        }
    }

    public static class Account {
        public void clearDefaultAccount(GoogleApiClient client) {
            // Works without a connection and signs every client out; the library needs a connected
            // client.
            GoogleApiClient.setSignedInPlayer(null);
        }
    }
}
