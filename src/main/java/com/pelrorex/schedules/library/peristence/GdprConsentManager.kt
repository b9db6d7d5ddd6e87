package com.pelrorex.schedules.library.peristence

import com.mopub.common.MoPub

/**
 * Reads consent state from the MoPub SDK and mirrors it into the IAB preference keys.
 */
object GdprConsentManager {

    val instance get() = this

    /**
     * stores the CMP presence and whether the user is subject to GDPR in the preferences
     */
    fun saveConsentState() {
        Store.editor.putBoolean("IABConsent_CMPPresent", true).apply()
        Store.editor.putString("IABConsent_SubjectToGDPR", if (isGdprApplicable()) "1" else "0").apply()
    }

    /**
     * returns if the sdk are allowed to collect user info
     */
    fun canCollectInfo(): Boolean {
        // With no personal information manager, GDPR counts as not applicable, so collection is
        // allowed.
        return !isGdprApplicable() || MoPub.canCollectPersonalInformation()
    }

    /**
     * returns if gdpr applies and the user denied consent
     */
    fun isConsentDenied(): Boolean {
        return isGdprApplicable() && !MoPub.canCollectPersonalInformation()
    }

    /**
     * returns if gdpr is applicable to this user
     */
    fun isGdprApplicable(): Boolean {
        // A null manager yields false rather than null.
        return MoPub.getPersonalInformationManager()?.gdprApplies() == true
    }
}
