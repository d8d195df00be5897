/*
 * Robolectric tests build ShareFileHelper with a registrar from a new MainActivity and check what
 * a share string turns into. A base64 data URI becomes a content URI under the app's provider
 * whose stream returns the decoded bytes. A file in the files folder maps to the provider's files
 * path, with the type taken from its extension. Plain text yields no content and a null URI.
 */
package in.galronia.advancedshare;

import static org.junit.Assert.*;

import android.net.Uri;
import android.util.Base64;
import androidx.core.content.FileProvider;
import io.flutter.plugin.common.PluginRegistry;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import lose.belly.fat.women.MainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareFileHelperTest {
    /**
     * Field initializers run for each test instance, so every test gets its own activity and
     * registrar.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final PluginRegistry.Registrar registrar = activity.registrarFor("x");

    @Before
    public void forgetRootsOfEarlierTests() {
        // FileProvider keeps each authority's roots in a static cache; each test has its own data folder
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @Test
    public void dataUriIsSharedAsAContentUriOfItsBytes() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2};
        // NO_WRAP keeps the base64 text on one line inside the data URI.
        ShareFileHelper helper = new ShareFileHelper(registrar, "data:image/png;base64," + Base64.encodeToString(png, Base64.NO_WRAP));
        assertTrue(helper.hasContent());
        // The MIME type is read from the data URI's header.
        assertEquals("image/png", helper.getMimeType());
        Uri uri = helper.getShareUri();
        assertEquals("lose.belly.fat.women.adv_provider", uri.getAuthority());
        // Reading the content URI back through the resolver returns exactly the original bytes, so
        // the provider serves what the helper wrote.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(png, in.readAllBytes());
        }
    }

    @Test
    public void pdfInFilesFolderIsSharedAsAContentUri() throws Exception {
        File pdf = new File(activity.getFilesDir(), "plan.pdf");
        Files.write(pdf.toPath(), "%PDF".getBytes());
        ShareFileHelper helper = new ShareFileHelper(registrar, Uri.fromFile(pdf).toString());
        assertTrue(helper.hasContent());
        assertEquals("application/pdf", helper.getMimeType());
        // plan.pdf in the files folder maps to "files/plan.pdf" under the provider's authority,
        // and its type comes from the .pdf extension.
        assertEquals("content://lose.belly.fat.women.adv_provider/files/plan.pdf", helper.getShareUri().toString());
    }

    @Test
    public void plainTextHasNothingToShare() {
        ShareFileHelper helper = new ShareFileHelper(registrar, "hello");
        // A string that is neither a data URI nor a file URI gives no content and a null share
        // URI.
        assertFalse(helper.hasContent());
        assertNull(helper.getShareUri());
    }
}
