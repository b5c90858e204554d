/*
 * Shows the user's wallet balance and sends recharge requests for an entered amount to the server
 * over HTTPS, trusting the server through a certificate bundled as a raw resource. onCreate builds
 * the HurlStack that every request queue here uses, then fetches the balance with loadBalance if
 * connected. The recharge button checks the amount against currentBalance before calling
 * sendRechargeRequest. Both requests post identifiers from Prefs plus the device's ANDROID_ID,
 * store the reply's headers.rendom token in SessionStore, and send themselves again when
 * data.status is "9". A failed recharge reply shows the server message and reloads the balance
 * when its dialog is closed.
 */
package com.zentetec.manager.policy.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import unnamed.ConnectionUtils;
import unnamed.ApiConfig;
import unnamed.Prefs;
import unnamed.SessionStore;
import unnamed.FormJsonRequest;

public class Wallet extends AppCompatActivity {
    public EditText edt_amount;
    public Button btn_recahrge;

    public ProgressDialog progressDialog;
    public TextView lblCurBalance;
    /**
     * Last balance decrypted by loadBalance; it stays 0 until a status "1" reply arrives, so
     * before that every positive amount is refused by the click handler.
     */
    public double currentBalance = 0;
    /**
     * Decrypts the encrypted balance total that the server returns.
     */
    public MCrypt mcrypt;
    /**
     * Set on each recharge click and sent as payment_by; the recharge reply handler clears it
     * again.
     */
    public String paymentMethod = "";
    /**
     * Built once in onCreate and passed to every Volley.newRequestQueue call here, so it must
     * exist before loadBalance or sendRechargeRequest runs.
     */
    public HurlStack hurlStack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window flags are set before setContentView so the layout is laid out full screen from
        // the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wallet);
        lblCurBalance = findViewById(R.id.lblCurBalance);
        edt_amount = findViewById(R.id.edt_amount);
        btn_recahrge = findViewById(R.id.btn_recahrge);

        mcrypt = new MCrypt(this);

        // Connection factory using the bundled certificate, kept for every request
        hurlStack = new HurlStack() {
            @Override
            public HttpURLConnection createConnection(final URL url) throws IOException {
                // The cast requires BASE_URL to be an HTTPS address; a plain HTTP URL would make
                // it throw ClassCastException.
                HttpsURLConnection urlConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    // A new socket factory, and so a fresh read of the bundled certificate, is
                    // built for every connection.
                    urlConnection.setSSLSocketFactory(getSslSocketFactory(Wallet.this));
                    urlConnection.setHostnameVerifier(getHostnameVerifier(Wallet.this));
                } catch (Exception e) {
                    // If building the factory or verifier fails, the error is only printed and the
                    // connection keeps the platform's default socket factory and hostname
                    // verifier.
                    e.printStackTrace();
                }
                return urlConnection;
            }
        };

        // The balance is fetched once at start; without a connection it is never loaded and
        // currentBalance stays 0.
        if (ConnectionUtils.isConnected(this)) {
            loadBalance();
        } else {
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_SHORT).show();
        }

        btn_recahrge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    // Assigned before validation on every click because the recharge reply handler
                    // resets it to an empty string.
                    paymentMethod = "PAYTM";
                    if (paymentMethod.equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Wallet.this);
                        builder.setMessage("Please Choose Payment Method");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        builder.create().show();
                    } else if (edt_amount.getText().toString().trim().equals("")) {
                        edt_amount.setError("Please Enter Amount");
                        edt_amount.requestFocus();
                    } else {
                        double amount;
                        try {
                            // Text such as "abc" or "1.2.3" throws here and gets the same error as
                            // an empty field.
                            amount = Double.parseDouble(edt_amount.getText().toString());
                        } catch (NumberFormatException e) {
                            edt_amount.setError("Please Enter Amount");
                            edt_amount.requestFocus();
                            return;
                        }
                        // An amount equal to the balance is allowed: with a balance of 500.0, an
                        // amount of 500 is sent, while 600 shows the dialog quoting 500.0.
                        if (currentBalance >= amount) {
                            if (ConnectionUtils.isConnected(Wallet.this)) {
                                submitRechargeFor(Wallet.this);
                            } else {
                                Toast.makeText(Wallet.this, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Wallet.this);
                            builder.setMessage("Your Request has been not send because your current balance is " + currentBalance);
                            builder.setCancelable(false);
                            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }
                } else {
                    Toast.makeText(Wallet.this, "Check Internet", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; no active
     * network gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static SSLSocketFactory getSslSocketFactory(Wallet activity) throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
        return activity.createSslSocketFactory();
    }

    /**
     * Builds a TLS socket factory whose trust store holds just the R.raw.my_cert certificate, read
     * through the "BC" provider into an empty BKS key store.
     */
    public final SSLSocketFactory createSslSocketFactory() throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X.509", "BC");
        } catch (NoSuchProviderException e) {
            // If the "BC" provider is missing, the error is printed and cf stays null, so
            // generateCertificate below then fails with a NullPointerException.
            e.printStackTrace();
        }

        InputStream caInput = this.getResources().openRawResource(R.raw.my_cert);
        Certificate ca = cf.generateCertificate(caInput);
        caInput.close();

        KeyStore keystore = KeyStore.getInstance("BKS");
        // Loading with null initialises an empty key store; setCertificateEntry cannot be called
        // on a store that has not been loaded.
        keystore.load(null, null);
        keystore.setCertificateEntry("ca", ca);

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keystore);
        TrustManager[] wrappedTrustManagers = wrapTrustManagers(tmf.getTrustManagers());

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and the null random source
        // makes the context use its default one.
        sslContext.init(null, wrappedTrustManagers, null);
        return sslContext.getSocketFactory();
    }

    /**
     * Wraps only the first trust manager, cast to X509TrustManager, and sends every check to it; a
     * CertificateException is logged as a warning and rethrown, so the trust result never changes.
     */
    public final TrustManager[] wrapTrustManagers(TrustManager[] trustManagers) {
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        try {
                            originalTrustManager.checkClientTrusted(chain, authType);
                        } catch (CertificateException e) {
                            Log.w("checkClientTrusted", e.toString());
                            throw e;
                        }
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                        try {
                            originalTrustManager.checkServerTrusted(chain, authType);
                        } catch (CertificateException e) {
                            Log.w("checkServerTrusted", e.toString());
                            throw e;
                        }
                    }

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }
                }
        };
    }

    public static HostnameVerifier getHostnameVerifier(Wallet activity) {
        return activity.createHostnameVerifier();
    }

    /**
     * Verification is handed to the platform's default HostnameVerifier, which matches the
     * session's certificate against the requested host.
     */
    public final HostnameVerifier createHostnameVerifier() {
        return new HostnameVerifier() {
            // Checks the session against the requested host name
            @Override
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(hostname, session);
            }
        };
    }

    /**
     * Posts the recharge form behind a progress dialog that cannot be cancelled and creates a new
     * RequestQueue on each call. The reply's data.status decides what follows: "9" sends the
     * request again, and any other status shows data.message in a dialog whose OK reloads the
     * balance.
     */
    public final void sendRechargeRequest() {
        RequestQueue requestQueue = Volley.newRequestQueue(this, hurlStack);
        String url = ApiConfig.BASE_URL + ApiConfig.RECHARGE_REQUEST;
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Please Wait....");
        progressDialog.show();
        Map<String, String> params = new HashMap<String, String>();
        // The ANDROID_ID is sent as imei1 next to the stored IMEI; a null ID would throw at
        // toString before the request is queued.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("user_id", Prefs.getString(this, Prefs.USER_ID, ""));
        params.put("unique_id", Prefs.getString(this, Prefs.UNIQUE_ID, ""));
        params.put("imei", Prefs.getString(this, Prefs.IMEI, ""));
        params.put("imei1", deviceId.toString());
        params.put("app_id", Prefs.getString(this, Prefs.APP_ID, ""));
        // Unlike the other stored values, a missing mobile number is sent as "0" rather than an
        // empty string.
        params.put("mobile", Prefs.getString(this, Prefs.MOBILE, "0"));
        params.put("amount", edt_amount.getText().toString());
        params.put("payment_by", paymentMethod);
        Request<JSONObject> request = new FormJsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject jsonObject = null;
                String status = null, msg = null;
                try {
                    jsonObject = response.getJSONObject("data");
                    status = jsonObject.getString("status");
                    msg = jsonObject.getString("message");
                    JSONObject headers = response.getJSONObject("headers");
                    String rendom = headers.getString("rendom");
                    // The token is stored before the status is checked, so both outcomes keep it.
                    SessionStore.setRandomToken(rendom);
                    // The dialog is closed before a resend because sendRechargeRequest opens a new
                    // one and overwrites this field.
                    progressDialog.dismiss();
                    if (status.equals("9")) {
                        submitRechargeFor(Wallet.this);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Wallet.this);
                        builder.setMessage(msg);
                        builder.setCancelable(false);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                loadBalanceFor(Wallet.this);
                                dialogInterface.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    progressDialog.dismiss();
                    Toast.makeText(Wallet.this, "Try Again...", Toast.LENGTH_SHORT).show();
                }
                // The reset runs after a resend has already been queued; the resend read the
                // amount when it built its parameters, so clearing the field here does not affect
                // it.
                paymentMethod = "";
                edt_amount.setText("");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(Wallet.this, "Try Again...", Toast.LENGTH_SHORT).show();
            }
        });
        request.setShouldCache(false);
        // Waits 5000 ms for the first attempt, then retries with Volley's default retry count and
        // backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    public static void submitRechargeFor(Wallet activity) {
        activity.sendRechargeRequest();
    }

    /**
     * Posts the stored identifiers to the balance endpoint behind a progress dialog that cannot be
     * cancelled. Status "1" decrypts data.balance.total into currentBalance and the label, "9"
     * fetches the balance again, and any other status shows a failure toast.
     */
    public final void loadBalance() {
        RequestQueue requestQueue = Volley.newRequestQueue(this, hurlStack);
        String url = ApiConfig.BASE_URL + ApiConfig.GET_BALANCE;
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("Please Wait....");
        progressDialog.show();
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", Prefs.getString(this, Prefs.USER_ID, ""));
        params.put("unique_id", Prefs.getString(this, Prefs.UNIQUE_ID, ""));
        params.put("imei", Prefs.getString(this, Prefs.IMEI, ""));
        params.put("imei1", deviceId.toString());
        params.put("app_id", Prefs.getString(this, Prefs.APP_ID, ""));
        Request<JSONObject> request = new FormJsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject jsonObject = null;
                String status = null;
                try {
                    jsonObject = response.getJSONObject("data");
                    status = jsonObject.getString("status");
                    JSONObject headers = response.getJSONObject("headers");
                    String rendom = headers.getString("rendom");
                    SessionStore.setRandomToken(rendom);
                    if (status.equals("1")) {
                        JSONObject balanceInfo = jsonObject.getJSONObject("balance");
                        // A decrypted value that is not numeric throws NumberFormatException,
                        // which the general catch below handles, so currentBalance keeps its
                        // previous value.
                        String decryptedBalance = new String(mcrypt.decrypt(balanceInfo.getString("total")));
                        currentBalance = Double.parseDouble(decryptedBalance);
                        // The total is decrypted again for display with a rupee sign: a total that
                        // decrypts to "250.00" shows "250.00 ₹".
                        lblCurBalance.setText(new String(mcrypt.decrypt(balanceInfo.getString("total"))) + " ₹");
                    } else if (status.equals("9")) {
                        progressDialog.dismiss();
                        loadBalanceFor(Wallet.this);
                        // Returning here matters: the nested loadBalance call has replaced
                        // progressDialog with a new dialog, and the dismiss below would close that
                        // new dialog at once.
                        return;
                    } else
                        Toast.makeText(Wallet.this, "Fail to Login Try again", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs for every outcome except the "9" retry, including JSON and parsing
                // failures.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only closes the dialog; the label and currentBalance stay
                // unchanged.
                progressDialog.dismiss();
            }
        });
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(request);
    }

    /**
     * Static entry point used by the dialog and response callbacks to reload the balance on the
     * given activity.
     */
    public static void loadBalanceFor(Wallet activity) {
        activity.loadBalance();
    }
}
