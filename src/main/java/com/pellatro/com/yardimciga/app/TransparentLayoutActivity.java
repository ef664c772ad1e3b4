/*
 * Activity that only displays the transparent layout resource.
 */
package com.pellatro.com.yardimciga.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TransparentLayoutActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transparent_layout);
    }
}
