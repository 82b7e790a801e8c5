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

		InventoryTabContentFactory(InventoryListTab inventorylisttab, View view1) {
			tab = inventorylisttab;
			view = view1;
		}

		@Override
		public View createTabContent(String s) {
			// Always returns the view given at construction, whatever tab tag is asked for.
			return view;
		}
	}
