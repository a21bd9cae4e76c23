/*
 * When created, deletes the app's local database file "m6shop.db"; it sets no layout and does not
 * finish itself.
 */
package com.talvono.sj;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class UninstallIntentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 清除本地数据库
        deleteDatabase("m6shop.db");
    }
}
