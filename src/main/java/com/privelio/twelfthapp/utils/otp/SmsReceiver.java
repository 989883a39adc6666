package com.privelio.twelfthapp.utils.otp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pulls the digits out of an incoming SMS that contains "OTP" and rebroadcasts them locally under
 * the action "otp".
 */
public class SmsReceiver extends BroadcastReceiver {
    String otp;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        // Throws NullPointerException if the intent carries no extras or no "pdus" entry.
        Object[] pdus = (Object[]) data.get("pdus");
        String message = "";
        Log.e("PDUS", "onReceive: "+pdus.toString() );
        // An SMS split across several parts is joined back from all its PDUs.
        for (int i = 0; i < pdus.length; i++) {
            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);
            message += smsMessage.getMessageBody();
            Log.e("SMS", "onReceive: message received" );


        }
        if(message.contains("OTP")) {
            // Keep only the OTP: the first run of four or more digits in the message
            Matcher matcher = Pattern.compile("\\d{4,}").matcher(message);
            otp = matcher.find() ? matcher.group() : "";
            Log.e("sms", "onReceive: OTP extracted");
            Intent otpIntent = new Intent("otp");
            otpIntent.putExtra("message", otp);
            LocalBroadcastManager.getInstance(context).sendBroadcast(otpIntent);
        }


    }
}
