package standin;

import com.tortetec.util.Util;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.File;

/**
 * Runs the camera stand-in at the address the app talks to (device.ip), over a fresh media
 * folder, for the length of one test.
 */
public class CameraRule extends ExternalResource {

    private final TemporaryFolder folder = new TemporaryFolder();
    public CameraStandIn camera;
    public File media;

    @Override
    protected void before() throws Throwable {
        folder.create();
        media = folder.getRoot();
        camera = new CameraStandIn(media, Util.getDeciceIP());
        camera.start();
    }

    @Override
    protected void after() {
        camera.stop();
        folder.delete();
    }
}
