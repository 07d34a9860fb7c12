package com.fenlara.lib;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host fix: Robolectric's Activity answers getParent() with null for the children that an
 * ActivityGroup starts, and its finish() only marks the activity finished. On a device a child
 * knows its group and hands its finish to the group's finishFromChild, which the app's screens and
 * back stack rest on; this does the same. The groups get the same shadow, in place of
 * Robolectric's, which would hide the real getCurrentActivity and getTabHost.
 */
@Implements(Activity.class)
public class ShadowChildActivity extends ShadowActivity {
    @RealObject
    private Activity realActivity;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : ReflectionHelpers.<Activity>getField(realActivity, "mParent");
    }

    @Implementation
    @Override
    protected void finish() {
        Activity parent = getParent();
        if (parent != null) {
            parent.finishFromChild(realActivity);
        } else {
            super.finish();
        }
    }

    @Implements(ActivityGroup.class)
    public static class Group extends ShadowChildActivity {
    }

    @Implements(TabActivity.class)
    public static class Tabs extends Group {
    }

    /*
     * Robolectric's TabHost and TabSpec shadows keep the tabs and start no tab activity; these let
     * the real code start them.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
