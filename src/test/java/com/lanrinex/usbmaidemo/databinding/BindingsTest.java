/*
 * Checks, under Robolectric, a fixed list of view binding classes through reflection. The first
 * test calls each class's static inflate(LayoutInflater), then reads every public field of the
 * binding and confirms that the field holds a view from that same inflated tree whose resource id
 * name matches the field name. The second test hands one layout's root to another class's bind and
 * expects a NullPointerException that names the first view it cannot find.
 */
package com.lanrinex.usbmaidemo.databinding;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    /**
     * A single inflater serves both tests and reads its resources from the Robolectric
     * application.
     */
    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    @Test
    public void everyBindingInflatesItsLayoutAndHoldsItsViews() throws Exception {
        Class<?>[] bindings = {ActivitySecond2Binding.class, ActivitySkipBinding.class,
                ActivityThirdDeviceBinding.class, ActivityThirdDevice2Binding.class,
                ActivityThirdDevice3Binding.class, ActivityTymeasureHandsBinding.class,
                ContentThirdDevice3Binding.class};
        for (Class<?> c : bindings) {
            ViewBinding binding = (ViewBinding) c.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            Resources res = binding.getRoot().getResources();
            // getFields returns public fields only, so each one is expected to hold a View, and a
            // field of any other type would fail the cast below.
            for (Field f : c.getFields()) {
                View view = (View) f.get(binding);
                // each field holds the view whose id it is named after (tvTip is tv_tip)
                String idName = res.getResourceEntryName(view.getId()).replace("_", "");
                assertTrue(c.getSimpleName() + "." + f.getName(), idName.equalsIgnoreCase(f.getName()));
                // getRootView climbs to the topmost parent, so this equality shows the view lies
                // inside this binding's own tree and not in some other inflation.
                assertEquals(binding.getRoot(), view.getRootView());
            }
        }
    }

    @Test
    public void bindNamesTheFirstMissingView() {
        // activity_third_device2 has clearLog, editTV, handTv and openCSV but no realTimeTextView
        View root = ActivityThirdDevice2Binding.inflate(inflater).getRoot();
        try {
            // bind has to throw on the first required id it cannot find, and its message gives the
            // full resource name of that id.
            ActivityThirdDeviceBinding.bind(root);
            fail();
        } catch (NullPointerException e) {
            assertEquals("Missing required view with ID: com.lanrinex.usbmaidemo:id/realTimeTextView", e.getMessage());
        }
    }
}
