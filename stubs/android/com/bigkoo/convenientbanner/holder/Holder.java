/*
 * Stand-in for ConvenientBanner (com.bigkoo.convenientbanner), the image carousel, which no
 * registry serves: makes the view of one page and
 * fills it with that page's data.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {

    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
