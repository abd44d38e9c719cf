package de.melvono.cyreno.common_ui.ui.activities;

import android.os.Bundle;
import android.widget.ListView;

import de.melvono.cyreno.common_ui.CFActivity;
import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.common_ui.ui.listadapter.ProductPlacementAdapter;
import de.melvono.cyreno.core.data.CFPaidContent;

/**
 * Lists the product placements of one section. The "params" extra holds the list under "data"
 * and the section name, shown as title, under "section".
 */
public class ProductPlacementActivity extends CFActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle params = getIntent().getExtras().getBundle("params");

		ProductPlacementAdapter adapter = new ProductPlacementAdapter(this, R.layout.product_placement_list_cell);
		adapter.setData(params.<CFPaidContent>getParcelableArrayList("data"));
		ListView list = new ListView(this);
		list.setAdapter(adapter);
		setContentView(list);

		getSupportActionBar().setTitle(params.getString("section"));
	}
}
