package com.telnenex.android.drawqrcode;

import android.app.ExpandableListActivity;
import android.os.Bundle;

/**
 * Lists FaqAdapter's questions; each opens to its answers.
 */
public class HelpActivity extends ExpandableListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new FaqAdapter(this));
    }
}
