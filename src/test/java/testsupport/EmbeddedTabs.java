package testsupport;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test host support: Robolectric fakes TabActivity, TabHost and TabSpec and cannot start an
 * activity embedded in a tab. With these shadows the platform's own tab classes run, and each
 * tab's activity is started as the platform does it: created inside its parent, its window shown
 * in the tab, finishing and starting others through the parent.
 */
public final class EmbeddedTabs {

    @Implements(android.app.TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {
    }

    @Implements(android.widget.TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(android.widget.TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(LocalActivityManager.class)
    public static class Children {
        @RealObject
        LocalActivityManager real;
        private final Map<String, Activity> children = new HashMap<String, Activity>();

        @Implementation
        protected Window startActivity(String id, Intent intent) throws Exception {
            Activity child = children.get(id);
            if (child == null) {
                child = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).create().start().postCreate(null).resume().get();
                ReflectionHelpers.setField(Activity.class, child, "mParent", ReflectionHelpers.getField(real, "mParent"));
                ReflectionHelpers.setField(Activity.class, child, "mEmbeddedID", id);
                children.put(id, child);
            }
            return child.getWindow();
        }

        @Implementation
        protected Activity getActivity(String id) {
            return children.get(id);
        }
    }
}
