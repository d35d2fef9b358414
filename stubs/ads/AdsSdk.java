package ads;

import android.content.Context;

import initialization.InitListener;
import initialization.InitStatus;

/** Stand-in for the banner ad network's SDK: initializes at once, reaches no server. */
public class AdsSdk {
    public static void initialize(Context context, InitListener listener) {
        listener.onInitialized(new InitStatus());
    }
}
