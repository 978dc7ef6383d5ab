/*
 * Tests the Scan screen, which AddDevice opens from its scan button. A QR code in a camera frame
 * must reopen AddDevice with the code in its serial field and the same id, and back must return
 * there. The camera must be opened off the main thread, once per resume. The barcode scanner view
 * opens its camera on its own handler thread, and Robolectric offers no real surface. The helpers
 * therefore read the view's private fields by reflection, poll until a camera exists, and start
 * the preview by hand before feeding frames.
 */
package net.belvalio.vader

import android.Manifest
import android.content.Intent
import android.hardware.Camera
import android.os.Handler
import android.os.HandlerThread
import android.view.ViewGroup
import android.widget.EditText
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import me.dm7.barcodescanner.core.BarcodeScannerView
import me.dm7.barcodescanner.core.CameraPreview
import me.dm7.barcodescanner.core.CameraWrapper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCamera
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.system.measureNanoTime

/** A QR code scanned with the camera fills AddDevice's serial field. */
@RunWith(RobolectricTestRunner::class)
class ScanTest {

    @After
    fun tearDown() = closeScreens()

    private fun startScan(device: String): Scan {
        // Grants the camera permission and registers one back-facing camera for the scanner to
        // open.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        open(AddDevice::class.java, device).click(R.id.btnScan)
        // Launches the Scan screen from the intent AddDevice started, which carries the id scan.
        return expectStarted(Scan::class.java, "scan")
    }

    private fun Scan.scanner() = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as BarcodeScannerView

    /**
     * The camera the scanner view opened on its own thread, once its preview runs. Robolectric's
     * surface has no Surface, so the library's surfaceChanged stops short of the preview: the
     * test stands in for the display and shows the preview as surfaceChanged would.
     */
    private fun Scan.camera(): Camera {
        val scanner = scanner()
        // mCameraWrapper is private to the library, so reflection is used to read the camera it
        // opened.
        val wrapper = BarcodeScannerView::class.java.getDeclaredField("mCameraWrapper").apply { isAccessible = true }
        // The camera is opened on another thread, so this polls up to 200 times, idling and
        // sleeping 10 ms each round, about two seconds in all.
        repeat(200) {
            idle()
            val preview = (0 until scanner.childCount).map { scanner.getChildAt(it) }.filterIsInstance<CameraPreview>().firstOrNull()
            val camera = (wrapper.get(scanner) as CameraWrapper?)?.mCamera
            if (preview != null && camera != null) {
                val holder = shadowOf(preview).fakeSurfaceHolder
                // Plays surface creation to every registered callback before starting the preview.
                holder.callbacks.toList().forEach { it.surfaceCreated(holder) }
                preview.showCameraPreview()
                return camera
            }
            Thread.sleep(10)
        }
        throw AssertionError("the scanner view opened no camera")
    }

    /** Waits until the scanner view's camera thread has opened what it was asked to. */
    private fun Scan.cameraThreadDone() {
        // A looper runs its messages in order, so once this posted task runs, every task queued on
        // the camera thread before it has run too.
        val thread = BarcodeScannerView::class.java.getDeclaredField("mCameraHandlerThread").apply { isAccessible = true }.get(scanner()) as HandlerThread
        val done = CountDownLatch(1)
        Handler(thread.looper).post { done.countDown() }
        // Fails if the camera thread has not reached the task within five seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS))
        idle()
    }

    /** A camera frame (NV21) of the given size with the QR code of text in its middle. */
    private fun frame(text: String, width: Int, height: Int): ByteArray {
        // The code takes half the shorter side: a 640x480 frame gives side = 240.
        val side = minOf(width, height) / 2
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side)
        // NV21 holds width*height luma bytes, all white (255), then width*height/2 chroma bytes
        // set to the neutral 128. For 640x480 that is 307200 + 153600 = 460800 bytes.
        val frame = ByteArray(width * height * 3 / 2) { if (it < width * height) 255.toByte() else 128.toByte() }
        for (y in 0 until side) for (x in 0 until side) {
            // Dark modules set luma to 0 and are offset to the centre. For 640x480 with side 240,
            // x starts at 200 and y at 120.
            if (code[x, y]) frame[(y + (height - side) / 2) * width + x + (width - side) / 2] = 0
        }
        return frame
    }

    @Test
    fun scannedCodeLandsInTheSerialField() {
        val camera = startScan("pardus").camera()
        // The frame is built at the preview size the camera reports.
        val size = camera.parameters.previewSize
        shadowOf(camera).invokePreviewCallback(frame("001EC0ABCDEF", size.width, size.height))
        idle()
        val add = expectStarted(AddDevice::class.java, "pardus")
        assertEquals("001EC0ABCDEF", add.findViewById<EditText>(R.id.txtSerial).text.toString())
        // The reopened AddDevice keeps the device type it had before the scan.
        assertEquals("pardus", add.mDeviceType)
    }

    @Test
    fun backReturnsToAddDevice() {
        val scan = startScan("setting_tigris")
        scan.onBackPressed()
        assertTrue(scan.isFinishing)
        // From setting_tigris, the returned AddDevice keeps that id and has the device type
        // tigris.
        assertEquals("tigris", expectStarted(AddDevice::class.java, "setting_tigris").mDeviceType)
    }

    @Test
    @Config(shadows = [CountedCamera::class])
    fun scannerOpensOneCameraAtATimeAndNeverHoldsTheScreen() {
        startScan("pardus").camera() // the scanner's classes are loaded before anything is timed
        closeScreens()
        // Counting starts only here, so the warm-up camera is not counted.
        CountedCamera.opened.set(0)
        val scan = Robolectric.buildActivity(Scan::class.java, Intent(app, Scan::class.java).putExtra("id", "scan"))
        // Times onCreate through onResume on the main thread only. The camera thread is waited for
        // afterwards and is not timed.
        var held = measureNanoTime { scan.setup() }
        scan.get().cameraThreadDone()
        assertEquals(1, CountedCamera.opened.get())
        // A pause and resume must open the camera again, so the count goes to 2.
        held += measureNanoTime { scan.pause().resume() }
        scan.get().cameraThreadDone()
        assertEquals("opened again after a pause", 2, CountedCamera.opened.get())
        // The main thread may be held for less than one second (1e9 ns) in total.
        assertTrue("the screen was held for ${held / 1000000} ms", held < 1000000000)
        // This controller was built directly, not through launch, so closeScreens does not know it
        // and it is closed here.
        scan.pause().stop().destroy()
    }
}
