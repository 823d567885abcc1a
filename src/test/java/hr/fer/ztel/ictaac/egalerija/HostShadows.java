package hr.fer.ztel.ictaac.egalerija;

import android.content.res.AssetManager;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.IOException;
import java.util.TreeSet;

/**
 * Test support for the host (Robolectric), registered in robolectric.properties; the app's code
 * stays as it is.
 */
public class HostShadows {

    /**
     * Binary resource mode lists nested asset folders as whole paths ("a/b/c.png"); this keeps
     * each entry's first part, as a device lists them.
     */
    @Implements(value = AssetManager.class, minSdk = 34)
    public static class NestedAssetList extends ShadowArscAssetManager14 {

        @Implementation(minSdk = 34)
        protected static String[] nativeList(long ptr, String path) throws IOException {
            String[] entries = ShadowArscAssetManager14.nativeList(ptr, path);
            if (entries == null) {
                return null;
            }
            TreeSet<String> firstParts = new TreeSet<>();
            for (String entry : entries) {
                firstParts.add(entry.split("/")[0]);
            }
            return firstParts.toArray(new String[0]);
        }
    }

    /** Robolectric's TabHost shadow puts tab buttons into the TabHost itself: use the real one. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** The real TabSpec, to go with the real TabHost. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
