/*
 * A GridView that, when its height is WRAP_CONTENT, measures with an effectively unlimited height
 * so it reports the full height of all its rows.
 */
package com.dalviria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class MyGridView extends GridView{
    public MyGridView(Context context){
        super(context);
    }
    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        // getLayoutParams() must be non-null here, so the view has to have layout params before it
        // is measured.
        boolean expandSpec = getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
        if(expandSpec){
            // Shifting by 2 keeps the size inside the low 30 bits a MeasureSpec allows for size;
            // the top two bits hold the mode.
            int expandHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandHeightSpec);
        }else{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
