package org.dalvaria.IF;

import static org.robolectric.Shadows.shadowOf;

/**
 * The game's application under Robolectric, which uses a Test-named subclass of the manifest's
 * application. Robolectric binds Google's ad-id service to nothing, and Facebook's install ping
 * would wait on it for ever, holding an AsyncTask thread each start; declared unbindable, the
 * ping gives up at once, as on a device without the service.
 */
public class TestGameApplication extends GameApplication {

    @Override
    public void onCreate() {
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }
}
