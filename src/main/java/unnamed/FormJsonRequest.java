/*
 * Volley request that sends the given params as a form body, attaches the stored session token as
 * a header, and turns the reply body into a JSONObject for the success listener; any failure goes
 * to the error listener passed to the superclass.
 */
package unnamed;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts its params form-encoded with the session's `rendom` token as a header, and parses the
 * reply as a JSONObject.
 */
public class FormJsonRequest extends Request<JSONObject> {
    public final Map<String, String> params;
    public final Response.Listener<JSONObject> listener;

    public FormJsonRequest(int method, String url, Map<String, String> params,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.listener = listener;
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        // The token is read each time Volley asks for headers at send time, so a token stored
        // after construction is still the one sent.
        headers.put("rendom", SessionStore.getRandomToken());
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the reply's Content-Type header, with UTF-8 used when none is
            // named.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            // An unsupported charset or malformed JSON becomes a ParseError for the error listener
            // instead of an exception escaping.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // Runs on Volley's delivery thread, which is the main thread by default.
        listener.onResponse(response);
    }
}
