// Stand-in for the mobile ad service (stubs/, see README): a request only carries what it was given.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class AdRequest {

    final List<String> keywords;
    final Bundle networkExtras;

    private AdRequest(Builder builder) {
        keywords = builder.keywords;
        networkExtras = builder.networkExtras;
    }

    @Override
    public String toString() {
        return "AdRequest" + keywords + " " + networkExtras;
    }

    public static class Builder {
        private final List<String> keywords = new ArrayList<>();
        private final List<String> testDevices = new ArrayList<>();
        private Bundle networkExtras = new Bundle();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        /**
         * Ignores adapterClass and replaces any earlier bundle, so only the last call's extras
         * remain.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras = extras;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
