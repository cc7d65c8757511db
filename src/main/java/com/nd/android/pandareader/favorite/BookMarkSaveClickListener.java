package com.nd.android.pandareader.favorite;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.nd.android.pandareader.common.log.TempLogWriter;
import com.nd.android.pandareader_ssj.R;

final class BookMarkSaveClickListener implements View.OnClickListener {
    final BookMarkAddDiaActivity activity;

    BookMarkSaveClickListener(BookMarkAddDiaActivity bookMarkAddDiaActivity) {
        activity = bookMarkAddDiaActivity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = activity.getIntent();

        EditText editText = (EditText) activity.findViewById(R.id.BM_Summary);

        // Newlines become spaces so the summary stays on one line; for example "a\nb" is stored as
        // "a b".
        String summary = editText.getText().toString().replace('\n', ' ');

        intent.putExtra("summary", summary);
        activity.setResult(1101, intent);
        TempLogWriter.appendLogLine(28);
        activity.finish();
    }
}
