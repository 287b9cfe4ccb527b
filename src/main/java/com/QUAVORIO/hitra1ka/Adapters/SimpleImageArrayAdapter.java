/*
 * getView and getDropDownView both build their views through getImageForPosition, so the closed
 * spinner and its drop-down list show the same square image with even padding, reusing the
 * recycled view when it is already an ImageView.
 */
package com.QUAVORIO.hitra1ka.Adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.QUAVORIO.hitra1ka.Libs.generalLib;

/**
 * Spinner adapter that shows each item, a drawable id, as an image (the chart types in rezultati).
 */
public class SimpleImageArrayAdapter extends ArrayAdapter<Integer> {

    /**
     * The same array passed to the superclass, read here by position to get the drawable id for
     * each row.
     */
    private final Integer[] images;

    public SimpleImageArrayAdapter(Context context, Integer[] images) {
        super(context, android.R.layout.simple_spinner_item, images);
        this.images = images;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getImageForPosition(position, convertView);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getImageForPosition(position, convertView);
    }

    private View getImageForPosition(int position, View convertView) {
        // A null convertView fails instanceof too, so it gets a new ImageView just as a recycled
        // view of another type does.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
        int pad = generalLib.getDP(getContext(), 4);
        imageView.setPadding(pad, pad, pad, pad);
        imageView.setImageResource(images[position]);
        int size = generalLib.getDP(getContext(), 40);
        // AbsListView's params suit both the spinner and its drop-down list.
        imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        return imageView;
    }
}
