/* Stand-in for MobTech SecVerify's login-page event callback and its nested types (not served from Maven Central). */
package com.mob.secverify;

public interface OAuthPageEventCallback {
    void initCallback(OAuthPageEventResultCallback callback);

    /** What the page reports; the app registers its checkbox listener on it. */
    class OAuthPageEventResultCallback {
        CheckboxStatusChangedCallback checkboxCallback;

        public void checkboxStatusChangedCallback(CheckboxStatusChangedCallback callback) {
            checkboxCallback = callback;
        }
    }

    interface CheckboxStatusChangedCallback {
        void handle(boolean isChecked);
    }
}
