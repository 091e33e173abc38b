// Stand-in for Google Play services' Plus (Google+): its API and scopes, the people in the
// account's circles (a small list of its own) and the account (name, clearing, revoking).
package com.google.android.gms.plus;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.Arrays;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Scope SCOPE_PLUS_PROFILE = new Scope("https://www.googleapis.com/auth/plus.me");

    public static final People PeopleApi = new People() {
        @Override
        public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
            // pageToken is ignored, and every call gives the same single page of two people,
            // unlike Plus, which pages through the people in the account's circles.
            client.requireAccount();
            final PersonBuffer people = new PersonBuffer(Arrays.asList(new Person("Circle Friend A"), new Person("Circle Friend B")));
            return new PendingResult<People.LoadPeopleResult>(new People.LoadPeopleResult() {
                @Override
                public Status getStatus() {
                    return new Status(CommonStatusCodes.SUCCESS);
                }

                @Override
                public PersonBuffer getPersonBuffer() {
                    return people;
                }
            });
        }
    };

    public static final Account AccountApi = new Account();

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.requireAccount();
        }

        public void clearDefaultAccount(GoogleApiClient client) {
            client.clearAccount();
        }

        /** Revokes the app's grant (its tokens stop working; connecting asks for sign-in) and disconnects. */
        public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
            GoogleAuthUtil.revoke(client.requireAccount());
            client.revoke();
            client.disconnect();
            return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
        }
    }
}
