package ads;

/** Stand-in for the ad network's banner size, in dp. */
public class BannerSize {
    public static final BannerSize DEFAULT = new BannerSize(320, 50);

    final int width;
    final int height;

    BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
