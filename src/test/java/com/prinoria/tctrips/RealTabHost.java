package com.prinoria.tctrips;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets Android's own TabHost run, as on a phone: Robolectric's built-in TabHost shadow adds no tab
 * buttons to the tab bar and switches no contents. Registered in robolectric.properties.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/** Android's own TabSpec, for the same reason. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
