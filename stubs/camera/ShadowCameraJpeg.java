package camera;

import android.hardware.Camera;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Camera stand-in (device): Robolectric's camera shadow, whose takePicture hands empty byte
 * arrays, with a takePicture that hands the JPEG callback a real JPEG of a plain grey frame of the
 * camera's picture size. Like a device, the preview stops with the picture; there is no raw data.
 */
@Implements(Camera.class)
public class ShadowCameraJpeg extends ShadowCamera {
    @RealObject
    private Camera realCamera;

    @Override
    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        stopPreview();
        // The callbacks run at once within this call, unlike android.hardware.Camera, which
        // delivers them later.
        if (shutter != null) shutter.onShutter();
        if (raw != null) raw.onPictureTaken(null, realCamera);
        if (jpeg != null) jpeg.onPictureTaken(plainFrame(getParameters().getPictureSize()), realCamera);
    }

    private static byte[] plainFrame(Camera.Size size) {
        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.GRAY);
        g.fillRect(0, 0, size.width, size.height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
