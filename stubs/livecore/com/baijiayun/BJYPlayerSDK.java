// Stand-in for the video player SDK's set-up (com.baijiayun.BJYPlayerSDK), which is not served: the
// builder keeps the domain and encryption the app sets; build() configures nothing else.
package com.baijiayun;

import android.content.Context;

public final class BJYPlayerSDK {
    /** The customer domain and encryption of the last build(). */
    public static String customDomain = "";
    public static boolean encrypt;

    private BJYPlayerSDK() {
    }

    public static final class Builder {
        private String domain = "";
        private boolean enc;

        public Builder(Context context) {
        }

        public Builder setCustomDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setEncrypt(boolean encrypt) {
            this.enc = encrypt;
            return this;
        }

        public void build() {
            customDomain = domain;
            encrypt = enc;
        }
    }
}
