package com.inventory;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.dealer.MessageDialog;

import com.dorrarel.DealershipApplication;
import com.dorrarel.R;

/**
 * Listener for item select action in the inventory list view.
 *
 */
class InventoryListItemClickListener implements AdapterView.OnItemClickListener {
	final InventoryList list;

	InventoryListItemClickListener(InventoryList eventTarget) {
		list = eventTarget;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Any exception, such as the position being out of range in these parallel lists, is printed
		// and the click is ignored.
		try {
			if (DealershipApplication.isNetworkAvailable(list)) {

				Intent intent = new Intent(list.getBaseContext(), InventoryCarDetails.class);
				
				// listType picks which parallel lists the position indexes: 1 the all* lists, 2
				// new*, 3 used*. Only type 1 also passes year, make and model.
				if (list.listType == 1) {

					// The literal text "null" marks an item without a stock number. Such an item
					// does not open.
					if (list.allStockNumbers.get(position).equals("null")) {
						 new MessageDialog(list.getBaseContext(), "StockNo is empty "); 
						return;
					}

					intent.putExtra("data",list.allJsonItems.get(position));
					intent.putExtra("stockNo", list.allStockNumbers.get(position));
					intent.putExtra("year", list.years.get(position));
					intent.putExtra("make", list.makes.get(position));
					intent.putExtra("model", list.modelTypes.get(position));
					list.startActivityForResult(intent, 111);
				}

				else if (list.listType == 2) {

					if (list.newStockNumbers.get(position).equals("null")) {
						new MessageDialog(list.getBaseContext(), "StockNo is empty "); 
						return;
					}

					intent.putExtra("data", list.newJsonItems.get(position));
					intent.putExtra("stockNo", list.newStockNumbers.get(position));
					list.startActivityForResult(intent, 111);

				} else if (list.listType == 3) {

					if (list.usedStockNumbers.get(position).equals("null")) {
						new MessageDialog(list.getBaseContext(), "StockNo is empty "); 
						return;
					}

					intent.putExtra("data", list.usedJsonItems.get(position));
					intent.putExtra("stockNo", list.usedStockNumbers.get(position));
					list.startActivityForResult(intent, 111);

				}

			} else {
				new MessageDialog(list,list.getResources().getString(R.string.no_internet));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
