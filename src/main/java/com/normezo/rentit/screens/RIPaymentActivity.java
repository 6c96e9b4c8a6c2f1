/*
 * Shows the RI payment page in a WebView at the URL passed as the "url" extra, with JavaScript
 * enabled and a bridge object exposed to the page as "Android". The page reports its outcome by
 * calling sendResponse or sendError on that bridge. sendResponse opens VoucherActivity with a
 * state taken from a dash-separated response, sendError shows the first error in a toast, and both
 * close this screen. When offline, the connection view is shown and the page loads once
 * onConnectionCameBack runs.
 */
package com.normezo.rentit.screens;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.normezo.rentit.R;
import com.normezo.rentit.app.Constants;
import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.data.Payment;
import com.normezo.rentit.settings.Settings;
import com.normezo.rentit.widgets.NetworkActivity;

import java.util.Arrays;

public class RIPaymentActivity extends NetworkActivity
{

    WebView webViewPayment;
    /**
     * Kept in a field so onConnectionCameBack can load the same page again.
     */
    String url;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTitle(getResources().getString(R.string.title_activity_ripayment));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ri_payment);
        initializeWebView();

        url = getIntent().getStringExtra("url");

        if(isConnectedToInternet())
        {
            webViewPayment.loadUrl(url);
        }
        else
        {
            showConnectionView();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initializeWebView()
    {
        // The bridge and client are attached before any loadUrl call, so the page's scripts find
        // "Android" from the first load. This has to run after each setContentView, because the
        // WebView is a new object each time.
        webViewPayment = (WebView)findViewById(R.id.webViewPayment);
        webViewPayment.addJavascriptInterface(new JavaScriptInterface(), "Android");
        WebSettings webSettings = webViewPayment.getSettings();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setJavaScriptEnabled(true);
        webViewPayment.setWebViewClient(new PaymentWebViewClient());
    }

    @Override
    protected void onConnectionCameBack()
    {
        setContentView(R.layout.activity_ri_payment);
        initializeWebView();
        webViewPayment.loadUrl(url);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.settings:
                startActivity(new Intent(this, Settings.class));
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Every link is loaded in this same WebView and true is returned, so the payment flow never
     * leaves the app for an outside browser.
     */
    private class PaymentWebViewClient extends WebViewClient
    {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            view.loadUrl(url);
            return true;
        }
    }

    /** Callbacks invoked from the payment page's JavaScript. */
    public class JavaScriptInterface
    {
        JavaScriptInterface() {}

        /**
         * The annotation makes the method callable from the page's JavaScript on API 17 and later.
         */
        @JavascriptInterface
        public void sendResponse(String response)
        {
            Log.d(Constants._TAG, "Response: " + response);

            // Fields are separated by "-": the first carries the status, and on success the third
            // and fourth fill the voucher URL along with the current language. For example,
            // "a-b-c-d" gives result[2] = "c" and result[3] = "d".
            String[] result = response.split("-");

            Intent voucherIntent = new Intent(RIPaymentActivity.this , VoucherActivity.class);
            // A response whose first field matches neither OK nor KO still starts VoucherActivity,
            // but with no type or state extras.
            if(result[0].contains(Payment.PAYMENT_OK))
            {
                voucherIntent.putExtra("type", RentitApplication.RENT.getBooking().getBookingEngine());
                voucherIntent.putExtra("state", Payment.PAYMENT_OK);
                voucherIntent.putExtra("voucherUrl", getString(R.string.voucher_url, result[2], result[3], RentitApplication.CURRENT_LANGUAGE));
            }
            else if(result[0].contains(Payment.PAYMENT_KO))
            {
                voucherIntent.putExtra("type", RentitApplication.RENT.getBooking().getBookingEngine());
                voucherIntent.putExtra("state", Payment.PAYMENT_KO);
            }

            startActivity(voucherIntent);
            // Finishing removes the payment page, so pressing back from the voucher cannot return
            // to it.
            finish();
        }

        @JavascriptInterface
        public void sendError(String[] errors)
        {
            Log.i(Constants._TAG, "errors" + Arrays.toString(errors));
            // An empty array gets no toast, but the screen still closes.
            if(errors.length > 0)
            {
                Toast.makeText(RIPaymentActivity.this, getString(R.string.payment_unsuccessful, errors[0]), Toast.LENGTH_LONG).show();
            }
            finish();
        }
    }

}
