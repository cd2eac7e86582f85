/*
 * Holds the preference key and local broadcast action that RegistrationIntentService writes and
 * sends.
 */
package com.galvinex.solat.fcm;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
