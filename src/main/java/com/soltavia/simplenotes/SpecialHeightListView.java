/*
 * A ListView that measures its height against a near-unlimited AT_MOST bound, so it takes the
 * total height of its rows; the constructors only pass through to ListView.
 */
package com.soltavia.simplenotes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SpecialHeightListView extends ListView {
    public SpecialHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpecialHeightListView(Context context) {
        super(context);
    }

    public SpecialHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //measure with the largest possible height so all items are laid out
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting MAX_VALUE right by 2 keeps the size clear of the spec's two mode bits; under
        // AT_MOST, ListView sums its rows' heights up to this bound.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
