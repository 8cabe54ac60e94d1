/*
 * Activity that only inflates activity_test_map and adds no behavior of its own.
 */
package com.quariro.amany.target.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.quariro.amany.target.R;

public class TestMap extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_map);
    }
}
