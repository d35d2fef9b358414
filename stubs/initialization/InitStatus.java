package initialization;

/** Stand-in for the ad network's initialization status: the stand-in always initializes. */
public class InitStatus {
}
