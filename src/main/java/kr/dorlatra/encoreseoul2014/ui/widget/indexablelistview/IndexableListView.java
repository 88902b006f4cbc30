/*
 * A ListView that offers only the constructor used for inflation, so it can be declared in layouts
 * but cannot be built in code from a context alone.
 */
package kr.dorlatra.encoreseoul2014.ui.widget.indexablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView whose fast scroller shows the letters of its SectionIndexer adapter.
 */
public class IndexableListView extends ListView {

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
