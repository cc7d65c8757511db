/*
 * Closes the synchro shelf activity when the view with the common_back id is clicked; any other
 * view id falls to the empty default branch.
 */
package com.nd.android.pandareader.bookshelf.synchro;

import android.view.View;

import com.nd.android.pandareader_ssj.R;

final class SynchroBackClickListener implements View.OnClickListener{
    final SynchroShelfActivity synchroActivity;

    SynchroBackClickListener(SynchroShelfActivity synchronActivity){
        this.synchroActivity = synchronActivity;
    }

    @Override
    public final void onClick(View view){
        switch (view.getId()){
            case R.id.common_back:
                synchroActivity.finish();
                break;
            default:
                break;
        }
    }
}
