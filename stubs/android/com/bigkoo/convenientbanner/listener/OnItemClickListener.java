/*
 * Stand-in for ConvenientBanner (com.bigkoo.convenientbanner), the image carousel, which no
 * registry serves: told the position of a clicked page.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    void onItemClick(int position);
}
