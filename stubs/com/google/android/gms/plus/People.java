// Stand-in for Google Play services' People API (Google+ people).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.plus.model.people.PersonBuffer;

public interface People {
    interface LoadPeopleResult extends Result {
        PersonBuffer getPersonBuffer();
    }

    /**
     * Only loadVisible is declared here; Google's People interface has further load methods.
     */
    PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken);
}
