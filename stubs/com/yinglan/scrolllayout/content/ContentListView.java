// Stand-in for ContentListView of the ScrollLayout library (com.yinglan.scrolllayout), which no
// package registry here serves: the list placed inside a ScrollLayout. ScrollLayout itself asks
// its children whether they can still scroll, so a plain ListView is enough.
package com.yinglan.scrolllayout.content;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ContentListView extends ListView {

    public ContentListView(Context context) {
        super(context);
    }

    public ContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
