package lose.belly.fat.women;

import android.app.Application;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.util.ReflectionHelpers;

/**
 * The application of every Robolectric test (robolectric.properties). It plays what Android does at a
 * process start before MainActivity: the manifest's InitializationProvider starts WorkManager.
 * Robolectric runs no content provider and keeps static state between the tests of a class, so each
 * test's application starts a WorkManager of its own.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManager.initialize(this, new Configuration.Builder().build());
    }
}
