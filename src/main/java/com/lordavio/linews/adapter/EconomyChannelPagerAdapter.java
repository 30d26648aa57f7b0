package com.lordavio.linews.adapter;

/**
 * The economy section's channel pager adapter: the same page handling as ChannelPagerAdapter.
 */
public class EconomyChannelPagerAdapter extends ChannelPagerAdapter {
}
