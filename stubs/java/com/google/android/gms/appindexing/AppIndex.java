package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.UnavailableServiceClient;

/**
 * Stand-in for App Indexing's AppIndex (App Indexing is in no served package). Its API never
 * connects (see UnavailableServiceClient), so actions are answered with API_NOT_CONNECTED.
 */
public final class AppIndex {
    public static final Api<Api.ApiOptions.NoOptions> APP_INDEX_API = UnavailableServiceClient.newApi("AppIndex.API");

    public static final IndexApi AppIndexApi = new IndexApi();

    private AppIndex() {
    }

    public static final class IndexApi {
        private IndexApi() {
        }

        /**
         * The client and action are ignored here; the SDK's call reports the action through the
         * given client.
         */
        public PendingResult<Status> start(GoogleApiClient client, Action action) {
            return notConnected();
        }

        public PendingResult<Status> end(GoogleApiClient client, Action action) {
            return notConnected();
        }

        private static PendingResult<Status> notConnected() {
            return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.API_NOT_CONNECTED));
        }
    }
}
