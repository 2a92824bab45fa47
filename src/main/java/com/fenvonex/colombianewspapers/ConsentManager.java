/*
 * Wraps the Google User Messaging Platform consent state behind one shared instance. getInstance
 * creates it once from the first Context it receives, and later calls return that same object
 * whatever context they pass. requestConsent first refreshes the consent information with debug
 * settings, and only after that succeeds loads the consent form and shows it when the platform
 * requires it. Either step reports a FormError through ConsentErrorListener. canRequestAds and
 * isPrivacyOptionsRequired read the consent information as it stood after the latest update.
 */
package com.fenvonex.colombianewspapers;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentManager {
    /**
     * Set lazily by getInstance and never reset, so the first caller's context decides which
     * ConsentInformation every later caller uses.
     */
    private static ConsentManager instance;
    private final ConsentInformation consentInformation;

    private ConsentManager(Context context) {
        this.consentInformation = UserMessagingPlatform.getConsentInformation(context);
    }

    public static ConsentManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentManager(context);
        }
        return instance;
    }

    public boolean canRequestAds() {
        return consentInformation.canRequestAds();
    }

    public void requestConsent(Activity activity, ConsentErrorListener listener) {
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                .addTestDeviceHashedId("ABCDEF012345")
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .build();

        // The success callback chains into loadConsentForm, so the form step runs only after the
        // update has finished; the failure callback reports the error and skips the form.
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                () -> loadConsentForm(activity, listener),
                (FormError formError) -> listener.onConsentError(formError)
        );
    }

    private void loadConsentForm(Activity activity, ConsentErrorListener listener) {
        // The platform also calls this dismissal callback when nothing went wrong, passing a null
        // FormError, so onConsentError implementations must accept null.
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, (FormError formError) -> listener.onConsentError(formError));
    }

    // Verifica si se requiere un formulario de opciones de privacidad
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus()
                == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    public interface ConsentErrorListener {
        void onConsentError(FormError formError);
    }
}
