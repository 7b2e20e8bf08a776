/*
 * Only shows the activity_li_wu layout, with no listeners, data or network calls.
 */
package com.cn.jaltetia.applefarm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class LiWuActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_li_wu);
    }
}
