package com.pellatro.com.yardimciga.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

public class SlideTutorialActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.I);

        ViewPager viewPager = (ViewPager) findViewById(R.id.pc);
        ImagePagerAdapter adapter = new ImagePagerAdapter(this);

        // If the layout lacks the pager, the screen shows no pages instead of throwing.
        if (viewPager != null) {
            viewPager.setAdapter(adapter);
        }

    }


}
