// Stand-in for the Google Mobile Ads SDK's RequestConfiguration (the ad service is not rebuilt).
package com.google.android.gms.ads;

/**
 * Ad request settings: child-directed treatment and the maximum content rating.
 */
public class RequestConfiguration {

    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    public static final String MAX_AD_CONTENT_RATING_G = "G";

    private final int tagForChildDirectedTreatment;
    private final String maxAdContentRating;

    private RequestConfiguration(int tagForChildDirectedTreatment, String maxAdContentRating) {
        this.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
        this.maxAdContentRating = maxAdContentRating;
    }

    public Builder toBuilder() {
        return new Builder()
                .setTagForChildDirectedTreatment(tagForChildDirectedTreatment)
                .setMaxAdContentRating(maxAdContentRating);
    }

    /**
     * Builds a RequestConfiguration.
     */
    public static class Builder {

        private int tagForChildDirectedTreatment = -1;
        private String maxAdContentRating = "";

        /**
         * This stub stores any value given; the Mobile Ads SDK's builder keeps only its defined
         * tag values and ignores others.
         */
        public Builder setTagForChildDirectedTreatment(int tag) {
            this.tagForChildDirectedTreatment = tag;
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            this.maxAdContentRating = rating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(tagForChildDirectedTreatment, maxAdContentRating);
        }
    }
}
