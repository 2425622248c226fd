/*
 * Called by row holders with the tapped view and row position.
 */
package com.garrilio.bigger.enlargeobject.classes;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v, int position);
}
