/*
 * Caches the name view of one gallery row and the adapter that created it.
 */
package com.mivaro.snmessenger.organize;

import android.widget.TextView;

/**
 * 
 * GalleryViewHolder
 * 
 */
class GalleryViewHolder {
    final GalleryAdapter adapter;

    GalleryViewHolder(final GalleryAdapter adapter) {
        this.adapter = adapter;
    }

    TextView orgName;
}
