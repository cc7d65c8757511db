/*
 * Base screen that caches its Resources and base Context during onCreate, then calls the
 * subclass's initView() followed by initData(), so initData can use the views initView set up and
 * the cached fields.
 */
package com.nd.android.pandareader.common;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.nd.android.pandareader.BaseActivity;

public abstract class MagazineBaseActivity extends BaseActivity {
    
    protected Resources resources;
    
    protected Context context;
    
    protected abstract void initView();

    protected abstract void initData();

    public MagazineBaseActivity() {
        
    }

    /**
     * Final, so subclasses cannot override it and hook in only through the two abstract methods.
     */
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resources = getResources();
        context = getBaseContext();

        initView();
        initData();
    }

}
