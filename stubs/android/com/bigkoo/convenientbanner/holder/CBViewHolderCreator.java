/*
 * Stand-in for ConvenientBanner (com.bigkoo.convenientbanner), the image carousel, which no
 * registry serves: makes a Holder for each page.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {

    H createHolder();
}
