/*
 * Builds PageController subclasses by reflection, only on the main thread. create() instantiates
 * the class through its no-argument constructor, binds the activity and calls onCreate with the
 * bundle. createAndAttach() does the same and then adds the page's content view to the given
 * container, filling it. Failed preconditions or an exception during instantiation give null. An
 * exception from onCreate or addView is logged and the already built controller is still returned.
 */
package com.nd.android.pandareader.page;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.nd.android.pandareader.util.ReaderUtils;
import com.nd.android.pandareaderlib.util.LogUtils;

public final class PageFactory {
    
    public static PageController create(Class c, Activity activity, Bundle bundle) {
        
        PageController controller = null;
        
        try {
            // Null is returned off the main thread, or with no class or no activity.
            if (c != null & ReaderUtils.isMainThread() && activity != null) {     
                // Needs an accessible no-argument constructor; a class that is not a
                // PageController fails the cast, which is logged, and null is returned.
                controller = (PageController)c.newInstance();
                if (controller != null) {
                    // The activity is bound before onCreate so onCreate can use it.
                    controller.activity = activity;
                    controller.onCreate(bundle);
                }
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
        
        return controller;
    }

    public static PageController createAndAttach(Class c, Activity activity, Bundle bundle, ViewGroup attachView) {

        PageController controller = null;
        
        try {
            // Same preconditions as create(), plus a non-null container.
            if (c != null & ReaderUtils.isMainThread() && activity != null && attachView != null) {     
                controller = (PageController)c.newInstance();
                if (controller != null) {
                    controller.activity = activity;
                    controller.onCreate(bundle);
                    
                    // getContentView() is read after onCreate, so a view built there is attached;
                    // a null view leaves the container untouched.
                    if (controller.getContentView() != null) {
                        // FILL_PARENT in both directions makes the page fill the container.
                        android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(
                                android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
                        attachView.addView(controller.getContentView(), params);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
        
        return controller;
    }
}
