/*
 * Opens a full-screen gallery over a list of image strings passed in the launching intent,
 * starting at the index given as a string extra.
 */
package com.lordavio.linews.activity;

import android.app.Activity;
import android.os.Bundle;

import com.lordavio.linews.R;
import com.lordavio.view.touchgallery.GalleryWidget.FilePagerAdapter;
import com.lordavio.view.touchgallery.GalleryWidget.GalleryViewPager;

import java.util.ArrayList;

public class ImageShowActivity extends Activity {

    private GalleryViewPager imagePager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_show);

        String currentIndex = getIntent().getStringExtra("currentIndex");

        ArrayList<String> images = getIntent().getStringArrayListExtra("images");

        imagePager = (GalleryViewPager) findViewById(R.id.imagePager);

        FilePagerAdapter pagerAdapter = new FilePagerAdapter(this, images);

        // Keeps up to four pages on each side of the current one alive.
        imagePager.setOffscreenPageLimit(4);
        imagePager.setAdapter(pagerAdapter);
        // Parsing throws NumberFormatException if the extra is missing or not a decimal integer.
        imagePager.setCurrentItem(Integer.valueOf(currentIndex).intValue());

    }
}
