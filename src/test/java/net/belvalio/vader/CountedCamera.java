package net.belvalio.vader;

import android.hardware.Camera;
import java.util.concurrent.atomic.AtomicInteger;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

/**
 * Counts the cameras the app opens; Robolectric's own shadow opens one camera as often as it is
 * asked. In Java, because a Kotlin class cannot hide ShadowCamera's static open.
 */
@Implements(Camera.class)
public class CountedCamera extends ShadowCamera {
    static final AtomicInteger opened = new AtomicInteger();

    @Implementation
    protected static Camera open(int cameraId) {
        opened.incrementAndGet();
        return ShadowCamera.open(cameraId);
    }
}
