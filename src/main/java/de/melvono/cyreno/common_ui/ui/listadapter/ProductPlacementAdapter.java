/*
 * Lists paid product placements, one row each showing an image, a title and a description. setData
 * appends the given items to the adapter. getView inflates a row only when no recycled one is
 * supplied, caches its child views in a holder stored in the view tag, and rebinds the title,
 * description and image on every call.
 */
package de.melvono.cyreno.common_ui.ui.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.melvono.cyreno.common_ui.R;
import de.melvono.cyreno.core.data.CFPaidContent;
import de.cyreno.android.backend.resources.ImageReceiver;
import de.cyreno.android.backend.resources.ResourcesBackend;
import de.cyreno.android.backend.resources.ResourcesBackendFactory;

import java.util.ArrayList;

public class ProductPlacementAdapter extends ArrayAdapter<CFPaidContent> {

    protected ResourcesBackend mImageManager;
    protected LayoutInflater mInflater;
    /**
     * Sets up the image backend and inflater once for all rows; textViewResourceId is only passed
     * to the superclass.
     */
    public ProductPlacementAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);

        // create image manager
        mImageManager = new ResourcesBackendFactory(context).createBackend();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }
    /**
     * Set the data which is displayed by this adapter.
     */
    public void setData(ArrayList<CFPaidContent> productPlacements) {
        // A null list adds nothing. Items are appended to any already present, so calling this
        // twice with the same list shows each placement twice.
        if (productPlacements != null) {
            for (CFPaidContent pc : productPlacements) {
                add(pc);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CFPaidContent p = getItem(position);
        View v = convertView;
        ProductPlacementViewHolder viewHolder;

        // Child views are looked up once per inflated row; recycled rows reuse the holder from
        // their tag.
        if (v == null) {
            v = mInflater.inflate(R.layout.product_placement_list_cell, parent, false);

            viewHolder = new ProductPlacementViewHolder();
            viewHolder.product_image = (ImageView)v.findViewById(R.id.product_image);
            viewHolder.title = (TextView)v.findViewById(R.id.title);
            viewHolder.description = (TextView)v.findViewById(R.id.description);
            viewHolder.linkContainer = (ViewGroup)v.findViewById(R.id.link_container);

            // use the tag to keep the view holder object
            v.setTag(viewHolder);
        } else {
            viewHolder = (ProductPlacementViewHolder)v.getTag();
        }

        // Text and image are set on each call, so a recycled row shows the current placement
        // rather than the previous one.
        viewHolder.title.setText(p.getTitle());
        viewHolder.description.setText(p.getDescription());
        // The product image is requested through the resources backend with a receiver bound to
        // this row's image view.
        mImageManager.retrieveImageResource(p.getImage(), new ImageReceiver(viewHolder.product_image));

        return v;
    }


    /**
     * Contains all elements for the product placement stream view item.
     */
    private static class ProductPlacementViewHolder {

        public ImageView product_image;

        public TextView title;

        public TextView description;

        public ViewGroup linkContainer;

    }

}
