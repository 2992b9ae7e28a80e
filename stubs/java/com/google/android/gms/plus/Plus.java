package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.UnavailableServiceClient;

/**
 * Stand-in for Google+'s Plus entry point (Google+ is in no served package). Its API never connects
 * (see UnavailableServiceClient), so there is no signed-in account.
 */
public final class Plus {
    public static final Api<Api.ApiOptions.NoOptions> API = UnavailableServiceClient.newApi("Plus.API");

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class Account {
        private Account() {
        }

        /** The signed-in account's name; null, as no account is ever signed in. */
        public String getAccountName(GoogleApiClient client) {
            return null;
        }

        /** There is no default account to clear. */
        public void clearDefaultAccount(GoogleApiClient client) {
        }

        /** Disconnects the client; with no account signed in there is no access to revoke. */
        public PendingResult<Status> revokeAccessAndDisconnect(GoogleApiClient client) {
            client.disconnect();
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
        }
    }
}
