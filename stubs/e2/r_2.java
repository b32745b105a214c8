// Stands in for AdMob's RequestConfiguration; e() gives a builder (a_2) holding its values.
package e2;

public class r_2 {
    private final int childDirectedTag;
    private final String maxAdContentRating;

    r_2(int childDirectedTag, String maxAdContentRating) {
        this.childDirectedTag = childDirectedTag;
        this.maxAdContentRating = maxAdContentRating;
    }

    public a_2 e() {
        return new a_2().c(childDirectedTag).b(maxAdContentRating);
    }

    public static class a_2 {
        // AdMob's "unspecified" values
        private int childDirectedTag = -1;
        private String maxAdContentRating = "";

        /** Tag for child-directed treatment. */
        public a_2 c(int tag) {
            childDirectedTag = tag;
            return this;
        }

        /** Maximum ad content rating. */
        public a_2 b(String rating) {
            maxAdContentRating = rating;
            return this;
        }

        public r_2 a() {
            return new r_2(childDirectedTag, maxAdContentRating);
        }
    }
}
