// Stand-in for the Google consent SDK (com.google.ads.consent): not served by the registry, and it is
// the client of an ad service. Status kept in the app's preferences; the form is a local dialog.
package com.google.ads.consent;

public enum ConsentStatus {
    NON_PERSONALIZED,
    PERSONALIZED,
    UNKNOWN
}
