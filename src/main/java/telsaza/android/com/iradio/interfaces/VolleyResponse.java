/*
 * Callback pair for a Volley request: response text on success, or the error.
 */
package telsaza.android.com.iradio.interfaces;

import com.android.volley.VolleyError;

public interface VolleyResponse {
 void onSuccess(String response);
 void requestError(VolleyError error);
}
