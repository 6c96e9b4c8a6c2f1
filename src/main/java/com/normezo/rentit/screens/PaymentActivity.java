/*
 * Collects card details from a form, validates them field by field and stores a CreditCard on the
 * shared RentitApplication.RENT object. A background PaymentTask then looks up the user and driver
 * ids, creates a booking and routes payment by the booking engine string. CT or EC bookings are
 * paid by a direct server request and open VoucherActivity, RI bookings hand a page URL to
 * RIPaymentActivity, and every other outcome, exceptions included, opens VoucherActivity in the KO
 * state. The card must be saved before the task runs, because createPaymentUrl reads it back from
 * RENT.
 */
package com.normezo.rentit.screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.normezo.rentit.R;
import com.normezo.rentit.app.RentitApplication;
import com.normezo.rentit.data.Booking;
import com.normezo.rentit.data.CreditCard;
import com.normezo.rentit.data.Payment;
import com.normezo.rentit.settings.Settings;
import com.normezo.rentit.utils.ServerDialer;
import com.normezo.rentit.widgets.NetworkActivity;

import java.util.Calendar;
import java.util.HashMap;

public class PaymentActivity extends NetworkActivity implements View.OnClickListener {

    /**
     * Read from the launching intent in onCreate and passed unchanged to the booking request.
     */
    private String flightNumber;
    /**
     * Defaults to false when the extra is absent, and is sent to the booking request as 1 or 0.
     */
    private boolean includeInsurance;

    TextView textViewType;
    RadioButton radioButtonVisa;
    RadioButton radioButtonMC;
    TextView textViewCardNumber;
    EditText editTextCardNumber;
    TextView textViewExpirationDate;
    EditText editTextExpirationMonth;
    EditText editTextExpirationYear;
    TextView textViewOwnerName;
    EditText editTextOwnerName;
    TextView textViewSecurityCode;
    EditText editTextSecurityCode;
    TextView textViewSecurityCodeDesc;
    Button buttonPayment;

    /**
     * Holds the last task started by the payment button; it stays null until the first valid tap,
     * and onDestroy checks it.
     */
    PaymentTask paymentTask;

    int REQUEST_RI_PAYMENT = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTitle(getResources().getString(R.string.title_activity_payment));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        // A missing "flightNumber" extra leaves this null, and null is what the booking request
        // then receives.
        flightNumber = this.getIntent().getStringExtra("flightNumber");
        includeInsurance = this.getIntent().getBooleanExtra("includeInsurance", false);

        initializeUI();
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

    /**
     * setContentView inflates new view objects, so this must run after every setContentView call,
     * as it does in onCreate and onConnectionCameBack; otherwise the fields would point at views
     * that are no longer shown.
     */
    private void initializeUI()
    {
        textViewType = (TextView) findViewById(R.id.textViewType);
        textViewType.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

        radioButtonVisa = (RadioButton) findViewById(R.id.radioButtonVisa);
        radioButtonVisa.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

        radioButtonMC = (RadioButton) findViewById(R.id.radioButtonMC);
        radioButtonMC.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

        textViewCardNumber = (TextView) findViewById(R.id.textViewCardNumber);
        textViewCardNumber.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

        editTextCardNumber = (EditText) findViewById(R.id.editTextCardNumber);
        editTextCardNumber.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

        textViewExpirationDate = (TextView) findViewById(R.id.textViewExpirationDate);
        textViewExpirationDate.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

        editTextExpirationMonth = (EditText) findViewById(R.id.editTextExpirationMonth);
        editTextExpirationMonth.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

        editTextExpirationYear = (EditText) findViewById(R.id.editTextExpirationYear);
        editTextExpirationYear.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

        textViewOwnerName = (TextView) findViewById(R.id.textViewOwnerName);
        textViewOwnerName.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

        editTextOwnerName = (EditText) findViewById(R.id.editTextOwnerName);
        editTextOwnerName.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

        textViewSecurityCode = (TextView) findViewById(R.id.textViewSecurityCode);
        textViewSecurityCode.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

        editTextSecurityCode = (EditText) findViewById(R.id.editTextSecurityCode);
        editTextSecurityCode.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

        textViewSecurityCodeDesc = (TextView) findViewById(R.id.textViewSecurityCodeDesc);
        textViewSecurityCodeDesc.setTypeface(RentitApplication.TYPE_FACE_NORMAL);

        buttonPayment = (Button) findViewById(R.id.buttonPayment);
        buttonPayment.setTypeface(RentitApplication.TYPE_FACE_NORMAL);
        // Only the payment button is registered, so onClick handles just that id.
        buttonPayment.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.buttonPayment:
            // Validation runs first so a task never starts without a stored card; the offline
            // check comes after it, so an invalid form shows its error even when offline.
            if(checkAndSaveCreditCardData())
            {
                if(isConnectedToInternet())
                {
                    // A new task is built on every tap because an AsyncTask instance can be
                    // executed only once.
                    paymentTask = new PaymentTask();
                    paymentTask.execute();
                }
                else
                {
                    // Nothing is sent while offline; the form is restored through
                    // onConnectionCameBack.
                    showConnectionView();
                }
            }
            break;

        default:
            break;
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Only the settings item is handled here; every other item goes to the superclass, whose
     * result is returned.
     */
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
     * The checks run in a fixed order, and the first one that fails shows its own toast and
     * returns false. A card type must be picked, the number must be at least 12 characters after
     * trimming, the month must be 1 to 12, the year must not be before the current calendar year,
     * the holder must be non-empty and the security code must be at least 3 characters. Only when
     * all pass is a CreditCard built and stored, and true returned.
     */
    private boolean checkAndSaveCreditCardData()
    {
        try
        {
            String type = "";
            String number = "";
            int expirationMonth = 0;
            int expirationYear = 0;
            String cardHolder = "";
            String cCVCode = "";

            if(radioButtonVisa.isChecked() || radioButtonMC.isChecked())
            {
                if(editTextCardNumber.getText().toString().trim().length() >= 12)
                {
                    // The length check comes first, so an empty field fails before Integer.valueOf
                    // runs; non-numeric text such as "ab" throws instead and ends in the catch
                    // block with no toast. For example, " 7 " trims to 7 and passes, while "13"
                    // fails.
                    if(editTextExpirationMonth.getText().toString().trim().length() > 0 &&
                            Integer.valueOf(editTextExpirationMonth.getText().toString().trim()) <= 12 &&
                            Integer.valueOf(editTextExpirationMonth.getText().toString().trim()) >= 1)
                    {
                        // The year is compared with the full four-digit current year, so a
                        // two-digit entry such as "25" is always lower and fails.
                        if(editTextExpirationYear.getText().toString().trim().length() > 0 &&
                                Integer.valueOf(editTextExpirationYear.getText().toString().trim()) >= Calendar.getInstance().get(Calendar.YEAR))
                        {
                            if(editTextOwnerName.getText().toString().trim().length() >= 1)
                            {
                                if(editTextSecurityCode.getText().toString().trim().length() >= 3)
                                {
                                    // Visa is tested first, so if both buttons were ever checked
                                    // together the card would be stored as Visa.
                                    if(radioButtonVisa.isChecked())
                                    {
                                        type = CreditCard.TYPE_VISA;
                                    }
                                    else if(radioButtonMC.isChecked())
                                    {
                                        type = CreditCard.TYPE_MASTERCARD;
                                    }
                                    // Number, holder and code are stored as typed, with any
                                    // surrounding spaces, even though their lengths were checked
                                    // on trimmed text; year and month are parsed from the trimmed
                                    // text.
                                    number = editTextCardNumber.getText().toString();
                                    cardHolder = editTextOwnerName.getText().toString();
                                    cCVCode = editTextSecurityCode.getText().toString();
                                    expirationYear = Integer.valueOf(editTextExpirationYear.getText().toString().trim());
                                    expirationMonth = Integer.valueOf(editTextExpirationMonth.getText().toString().trim());

                                    // Replaces any card stored by an earlier attempt, so a retry
                                    // sends the latest form values.
                                    RentitApplication.RENT.setCreditCard(new CreditCard(type, number, cCVCode, cardHolder, expirationYear, expirationMonth));

                                    return true;
                                }
                                else
                                {
                                    Toast.makeText(this, getResources().getString(R.string.payment_error_sec_code), Toast.LENGTH_SHORT).show();
                                    return false;
                                }
                            }
                            else
                            {
                                Toast.makeText(this, getResources().getString(R.string.payment_error_owner), Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }
                        else
                        {
                            Toast.makeText(this, getResources().getString(R.string.payment_error_exp_year), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    else
                    {
                        Toast.makeText(this, getResources().getString(R.string.payment_error_exp_month), Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
                else
                {
                    Toast.makeText(this, getResources().getString(R.string.payment_error_card_number), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            else
            {
                Toast.makeText(this, getResources().getString(R.string.payment_error_type), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        catch(Exception e)
        {
            // NumberFormatException from month or year parsing lands here; the method then returns
            // false without telling the user why.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Does the booking and payment work off the UI thread and returns the Intent of the next
     * screen, which onPostExecute starts on the UI thread.
     */
    private class PaymentTask extends AsyncTask<Void, Void, Intent>
    {
        /**
         * A null map, or one with an "error" key, counts as a failed payment.
         */
        HashMap<String, String> result;
        ProgressDialog dialog;
        String url;

        /**
         * These two values pick the URL template in createPaymentUrl.
         */
        private final int XHTML = 0;
        private final int XML = 1;

        @Override
        protected void onPreExecute()
        {
            // ProgressDialog.show already displays the dialog; keeping the reference lets
            // onPostExecute and onDestroy dismiss it.
            dialog = ProgressDialog.show(PaymentActivity.this, "", getString(R.string.requesting_payment));
            dialog.show();

            super.onPreExecute();
        }

        /**
         * Each step needs the one before it: a null or empty user id, a null or empty driver id,
         * or a null booking skips straight to the KO intent at the end.
         */
        @Override
        protected Intent doInBackground(Void... params)
        {
            Intent voucherIntent;
            Booking booking;

            try
            {
                String userId = ServerDialer.getUserId();
                if(userId != null && userId.length() > 0)
                {
                    String driverId = ServerDialer.getDriverId(userId);
                    if(driverId != null && driverId.length() > 0)
                    {
                        booking = ServerDialer.booking(userId, driverId, includeInsurance ? 1:0, flightNumber);
                        if(booking != null)
                        {
                            // The booking is stored before branching, because createPaymentUrl and
                            // the voucher extras read it back from RENT.
                            RentitApplication.RENT.setBooking(booking);
                            // The engine string is matched with contains, and CT or EC is tested
                            // before RI, so an engine string holding both goes down the XML path.
                            if(RentitApplication.RENT.getBooking().getBookingEngine().contains(Payment.TYPE_CT) ||
                                    RentitApplication.RENT.getBooking().getBookingEngine().contains(Payment.TYPE_EC))
                            {
                                // The XML URL is fetched by the server request below, unlike the
                                // XHTML one, which a web view opens.
                                url = createPaymentUrl(XML);
                                result = ServerDialer.requestPayment(PaymentActivity.this, url);

                                if(result != null && !result.containsKey("error"))
                                {
                                    voucherIntent = new Intent(PaymentActivity.this, VoucherActivity.class);
                                    voucherIntent.putExtra("type", RentitApplication.RENT.getBooking().getBookingEngine());
                                    voucherIntent.putExtra("state", Payment.PAYMENT_OK);
                                    // The voucher address is whatever the response maps to
                                    // "VoucherURL"; if that key is absent the extra is null.
                                    voucherIntent.putExtra("voucherUrl", result.get("VoucherURL"));
                                    return voucherIntent;
                                }
                            }
                            else if(RentitApplication.RENT.getBooking().getBookingEngine().contains(Payment.TYPE_RI))
                            {
                                // RI bookings are paid inside a web view
                                url = createPaymentUrl(XHTML);
                                // No payment request is made on this path; the RI screen loads the
                                // URL and reports the outcome itself.
                                Intent RIPaymentIntent = new Intent(PaymentActivity.this, RIPaymentActivity.class);
                                RIPaymentIntent.putExtra("url", url);
                                RIPaymentIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                return RIPaymentIntent;
                            }

                        }
                    }
                }
            }
            catch(Exception e1)
            {
                e1.printStackTrace();
            }

            // No booking is stored when the user, the driver or the booking could not be created.
            voucherIntent = new Intent(PaymentActivity.this, VoucherActivity.class);
            // "type" is empty only when RENT holds no booking; otherwise it is the stored
            // booking's engine.
            voucherIntent.putExtra("type", RentitApplication.RENT.getBooking() == null ? "" : RentitApplication.RENT.getBooking().getBookingEngine());
            voucherIntent.putExtra("state", Payment.PAYMENT_KO);
            return voucherIntent;
        }

        @Override
        protected void onPostExecute(Intent voucherIntent)
        {
            super.onPostExecute(voucherIntent);
            // The dialog is closed before the next screen starts so it does not stay over it.
            dialog.dismiss();
            startActivity(voucherIntent);
        }

        /**
         * Both templates are filled with the same arguments in the same order: site id, language,
         * engine, booking id, check code, a fixed 0, card type, URL-encoded number, security code
         * and holder, year, and a two-digit month. Any type other than XML or XHTML yields an
         * empty string.
         */
        private String createPaymentUrl(int type)
        {
            CreditCard creditCard = RentitApplication.RENT.getCreditCard();
            String expirationMonth = String.valueOf(creditCard.getExpirationMonth());
            if(expirationMonth.length() < 2)
                expirationMonth = "0" + expirationMonth;

            switch(type)
            {
            case XML:
                return RentitApplication.CONTEXT.getResources().getString(R.string.xml_payment_url,
                        RentitApplication.CURRENT_SITEID,
                        RentitApplication.CURRENT_LANGUAGE,
                        RentitApplication.RENT.getBooking().getBookingEngine(),
                        RentitApplication.RENT.getBooking().getBookingID(),
                        RentitApplication.RENT.getBooking().getBookingCheckCode(),
                        0,
                        creditCard.getType(),
                        Uri.encode(creditCard.getNumber()),
                        Uri.encode(creditCard.getCCVCode()),
                        Uri.encode(creditCard.getCardHolder()),
                        creditCard.getExpirationYear(),
                        expirationMonth);

            case XHTML:
                return RentitApplication.CONTEXT.getResources().getString(R.string.xhtml_payment_url,
                        RentitApplication.CURRENT_SITEID,
                        RentitApplication.CURRENT_LANGUAGE,
                        RentitApplication.RENT.getBooking().getBookingEngine(),
                        RentitApplication.RENT.getBooking().getBookingID(),
                        RentitApplication.RENT.getBooking().getBookingCheckCode(),
                        0,
                        creditCard.getType(),
                        Uri.encode(creditCard.getNumber()),
                        Uri.encode(creditCard.getCCVCode()),
                        Uri.encode(creditCard.getCardHolder()),
                        creditCard.getExpirationYear(),
                        expirationMonth);

            default:
                return "";
            }


        }

    }

    @Override
    protected void onDestroy()
    {
        // A running payment goes on to its voucher, but its dialog goes with this screen.
        if(paymentTask != null)
            paymentTask.dialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onConnectionCameBack()
    {

        // The new layout starts with empty fields, so the user has to enter the card again.
        setContentView(R.layout.activity_payment);
        initializeUI();
    }

}
