package com.veldania.lisners;

import com.android.volley.VolleyError;

/**
 * Result of a call to the seller servers.
 */
public interface ServerResponse {
    /**
     * Callers cast response themselves; EnableChatScreen casts it to a JSON String.
     */
    public void onResponse(Object response);

    public void onError(VolleyError error);
}
