package ads;

/** Stand-in for the ad network's banner request. */
public class BannerRequest {
    /** Builds a request. */
    public static class Builder {
        public BannerRequest build() {
            return new BannerRequest();
        }
    }
}
