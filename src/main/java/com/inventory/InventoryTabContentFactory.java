package com.inventory;

import android.view.View;
import android.widget.TabHost;

/**
 * Factory method for providing views for the tabs in the tab bar.
 *
 */
	class InventoryTabContentFactory implements TabHost.TabContentFactory {

		final InventoryListTab tab;
		final View view;

		InventoryTabContentFactory(InventoryListTab tab, View view) {
			this.tab = tab;
			this.view = view;
		}

		@Override
		public View createTabContent(String tag) {
			// Always returns the view given at construction, whatever tab tag is asked for.
			return view;
		}
	}
