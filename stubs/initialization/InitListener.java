package initialization;

/** Stand-in for the ad network's initialization callback. */
public interface InitListener {
    void onInitialized(InitStatus initializationStatus);
}
