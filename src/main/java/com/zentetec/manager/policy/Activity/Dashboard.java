/*
 * Shows the user's notification list fetched from the server and, when a network is present, a
 * banner ad, with a handler that opens DrawerActivity. onCreate builds hurlStack first, because
 * loadNotifications hands it to every request queue it creates. That stack calls
 * createSslSocketFactory and createHostnameVerifier for each connection it opens, so requests
 * trust only the certificate packed in R.raw.my_cert. wrapTrustManagers adds a date check on the
 * leaf certificate before the usual chain check. The response handler stores the header token in
 * SessionStore, then fills the list, repeats the request or shows a message.
 */
package com.zentetec.manager.policy.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zentetec.manager.policy.MCrypt;
import com.zentetec.manager.policy.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import unnamed.ApiConfig;
import unnamed.ConnectionUtils;
import unnamed.FormJsonRequest;
import unnamed.NotificationAdapter;
import unnamed.Prefs;
import unnamed.SessionStore;

public class Dashboard extends AppCompatActivity {

    public LinearLayout adContainer;
    public AdView adView;
    public ProgressDialog progressDialog;
    public ListView listView;
    public Toolbar toolbar;
    /**
     * Set in onCreate before loadNotifications runs; every request queue is built on it, so it
     * must not be null when a request is queued.
     */
    public HurlStack hurlStack;
    /**
     * Opens DrawerActivity; the View parameter gives it the signature of a click handler.
     */
    public void Start(View view) {
        Intent intent = new Intent(Dashboard.this, DrawerActivity.class);
        startActivity(intent);
    }

    /**
     * Posts the stored user identifiers to the notifications endpoint and shows a blocking
     * progress dialog until the response or error listener dismisses it.
     */
    public final void loadNotifications() {

        // A new queue is built on each call, including the repeat triggered by status "9", and
        // each one uses the pinned-certificate hurlStack.
        RequestQueue queue = Volley.newRequestQueue(this, hurlStack);
        String urls= ApiConfig.BASE_URL + ApiConfig.NOTIFICATIONS;
        // The dialog cannot be cancelled by the user, so only the two listeners below can close
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Please Wait....");
        progressDialog.show();

        HashMap<String, String> params = new HashMap<>();
        // The device's ANDROID_ID is sent under "imei1", next to the "imei" value read from Prefs.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("user_id", Prefs.getString(this,Prefs.USER_ID,""));
        params.put("unique_id", Prefs.getString(this,Prefs.UNIQUE_ID, ""));
        params.put("imei", Prefs.getString(this,Prefs.IMEI, ""));
        params.put("imei1", android_id.toString());
        params.put("app_id", Prefs.getString(this,Prefs.APP_ID, ""));

        Request<JSONObject> jsonObjectRequests = new FormJsonRequest(Request.Method.POST,urls, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        progressDialog.dismiss();
                        try {

                            // Status sits inside the "data" object. The "headers" token is read
                            // and stored before branching, so it is saved whatever the status is.
                            // A missing key throws JSONException, caught below, which leaves the
                            // list unchanged.
                            JSONObject jsonObject = response.getJSONObject("data");
                            String json_status = jsonObject.getString("status");

                            JSONObject headers = response.getJSONObject("headers");
                            String RandomKey = headers.getString("rendom");
                            SessionStore.setRandomToken(RandomKey);

                            if (json_status.equals("1"))
                            {
                                // The rows are a second "data" array nested inside the outer
                                // "data" object.
                                JSONArray jsonArray = jsonObject.getJSONArray("data");
                                NotificationAdapter adapter = new NotificationAdapter(Dashboard.this,jsonArray);
                                listView.setAdapter(adapter);
                                // The lbldata view takes the list's place whenever the adapter
                                // reports no rows.
                                listView.setEmptyView(findViewById(R.id.lbldata));
                            }
                            else if(json_status.equals("9"))
                            {
                                // Status "9" repeats the whole call with a new dialog and a new
                                // queue, and keeps doing so as long as the server answers "9".
                                loadNotifications();
                            }
                            else
                                {
                                Toast.makeText(Dashboard.this, "No Any Notification Found", Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e) {
                            // The dialog was already dismissed at the top of onResponse, so a
                            // parse failure leaves the screen usable but shows no message.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the dialog is closed on network or server errors; no message is shown.
                progressDialog.dismiss();
            }
        });

        jsonObjectRequests.setShouldCache(false);
        // Caching is off, so every call reaches the server. The first attempt times out after 5000
        // ms, with Volley's default retry count and backoff multiplier.
        jsonObjectRequests.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(jsonObjectRequests);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_dashboard);
        listView=findViewById(R.id.listviewnotification);

        adContainer = findViewById(R.id.adtp);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);

        new MCrypt(this);
        // The cast to HttpsURLConnection means every URL sent through this stack must use https. A
        // new socket factory and host name verifier are built for every connection.
        hurlStack = new HurlStack() {
            @Override
            public HttpURLConnection createConnection(URL aUrl) throws IOException {
                HttpsURLConnection connection = (HttpsURLConnection) super.createConnection(aUrl);
                try {
                    connection.setSSLSocketFactory(createSslSocketFactory());
                    connection.setHostnameVerifier(createHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return connection;
            }
        };

        // The notification request depends on ConnectionUtils, while the ad below depends on
        // isNetworkAvailable.
        if(ConnectionUtils.isConnected(Dashboard.this))
        {
            loadNotifications();
        }
        else
        {
            Toast.makeText(Dashboard.this, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }

        if ( isNetworkAvailable()){

            new CountDownTimer(500, 1000) {

                public void onTick(long millisUntilFinished) {}
                public void onFinish() {}
            }.start();
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            // The banner's ad unit id is read from Prefs at run time.
            adView.setAdUnitId(Prefs.getString(Dashboard.this, Prefs.BANNER_AD_UNIT,""));
            DashboardAdListener dashboardAdListener = new DashboardAdListener();
            adView.setAdListener(dashboardAdListener);
            adView.loadAd(new AdRequest.Builder().build());
            adContainer.addView(adView);
        }
    }

    /**
     * Forwards onAdLeftApplication to AdListener and adds no behaviour of its own.
     */
    public class DashboardAdListener extends AdListener {

        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }
    }

    /**
     * Wraps only the first trust manager of the array, which must be an X509TrustManager for the
     * cast to succeed.
     */
    public final TrustManager[] wrapTrustManagers(TrustManager[] trustManagers) {
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];

        return new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        if (chain != null && chain.length > 0) {
                            // checkValidity throws a CertificateException subtype when the current
                            // time is outside the leaf certificate's dates. That rejects the chain
                            // before the wrapped manager checks it.
                            chain[0].checkValidity();
                        }
                        originalTrustManager.checkClientTrusted(chain, authType);
                    }
                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        if (chain != null && chain.length > 0) {
                            chain[0].checkValidity();
                        }
                        originalTrustManager.checkServerTrusted(chain, authType);
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        // Reports the same issuers as the wrapped manager, which here is only the
                        // pinned certificate.
                        return originalTrustManager.getAcceptedIssuers();
                    }
                }
        };
    }

    /**
     * Returns a verifier that defers to the platform's default host name check.
     */
    public final HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            // Checks the session against the requested host name
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // The default verifier is looked up at each verification, not when this verifier
                // is created.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }

    /**
     * Builds a TLS socket factory whose only trust anchor is the certificate in R.raw.my_cert.
     */
    public final SSLSocketFactory createSslSocketFactory() throws CertificateException,
            KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {

        CertificateFactory cf = null;

        try {
            // The certificate is parsed with the "BC" provider, and the key store below uses the
            // BKS type.
            cf = CertificateFactory.getInstance("X.509", "BC");
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }

        InputStream caInput = getResources().openRawResource(R.raw.my_cert);
        Certificate ca = cf.generateCertificate(caInput);



        caInput.close();

        // load(null, null) creates an empty in-memory store, and a KeyStore must be loaded before
        // setCertificateEntry can be called.
        KeyStore keyStore = KeyStore.getInstance("BKS");
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The trust managers built here accept only chains that lead to the single "ca" entry.
        tmf.init(keyStore);

        // Get a TrustManager that trusts CAs in our KeyStore
        TrustManager[] trustManagers = wrapTrustManagers(tmf.getTrustManagers());
        // Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom selects
        // the default source.
        context.init(null, trustManagers, null);
        return context.getSocketFactory();
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting also counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Closes every activity of this task affinity, so going back from here leaves the app
        // instead of returning to earlier screens.
        finishAffinity();
    }

}
