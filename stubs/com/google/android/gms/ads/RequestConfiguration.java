// Stands in for AdMob's RequestConfiguration; toBuilder() gives a Builder holding its values.
package com.google.android.gms.ads;

public class RequestConfiguration {
    private final int childDirectedTag;
    private final String maxAdContentRating;

    RequestConfiguration(int childDirectedTag, String maxAdContentRating) {
        this.childDirectedTag = childDirectedTag;
        this.maxAdContentRating = maxAdContentRating;
    }

    public Builder toBuilder() {
        return new Builder().setTagForChildDirectedTreatment(childDirectedTag).setMaxAdContentRating(maxAdContentRating);
    }

    public static class Builder {
        // AdMob's "unspecified" values
        private int childDirectedTag = -1;
        private String maxAdContentRating = "";

        /**
         * Stores any int, while AdMob's Builder keeps only -1, 0 or 1 and ignores other values.
         */
        public Builder setTagForChildDirectedTreatment(int tag) {
            childDirectedTag = tag;
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            maxAdContentRating = rating;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(childDirectedTag, maxAdContentRating);
        }
    }
}
