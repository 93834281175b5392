/*
 * Backs a grid with ImageItem rows, each showing the item's title and the image at its path. Each
 * row view is inflated once from the given layout and then recycled. The image is handed to the
 * shared image loader by file URI. The adapter keeps its own copy of the items, so updateItems
 * replaces what is shown without touching the caller's list.
 */
package com.km.airbrush.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.km.airbrush.R;
import com.km.airbrush.bean.ImageItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid rows of image thumbnails, loaded through the image loader that ApplicationController
 * configures, each with its title below.
 */
public class GridViewAdapter extends ArrayAdapter<ImageItem> {
    private final int layoutResourceId;

    public GridViewAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> data) {
        // ArrayAdapter works on the list it is given, so without this copy the clear() in
        // updateItems would also empty the caller's list.
        super(context, layoutResourceId, new ArrayList<>(data));
        this.layoutResourceId = layoutResourceId;
    }

    public void updateItems(ArrayList<ImageItem> items) {
        clear();
        addAll(items);
    }

    /**
     * Frees the thumbnails held in the image loader's memory cache.
     */
    public void cleanMemory() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        ImageItem item = getItem(position);
        ((TextView) row.findViewById(R.id.text)).setText(item.getTitle());
        // The loader takes a URI, so the plain path gets the file scheme; a recycled row's image
        // view is simply given the new item's URI.
        ImageLoader.getInstance().displayImage("file://" + item.getImagePath(),
                (ImageView) row.findViewById(R.id.image));
        return row;
    }
}
