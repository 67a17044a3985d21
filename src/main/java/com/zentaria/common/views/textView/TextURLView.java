/*
 * A linear layout that inflates a layout holding one text view and shows an underlined string
 * resource in it. Text and click handling are both passed straight to that inner view, which the
 * inflate step in initView must have set before either is used.
 */
package com.zentaria.common.views.textView;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaria.common.R;

public class TextURLView extends LinearLayout{
    public Context context;
    public TextView urlTextView;

    public TextURLView(Context context) {
        super(context);
        this.context=context;
        initView();
    }

    public TextURLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initView();
    }
    /**
     * Called from both constructors before anything else; inflating with this as root adds the
     * layout's views as children, so findViewById can then locate the inner text view.
     */
    public final void initView(){
        LayoutInflater.from(context).inflate(R.layout.common_url_textview,this);
        urlTextView=findViewById(R.id.tv_url_view);
    }

    /**
     * 设置文字
     * @param url 文字资源 id
     */
    public void setText(int url){
        // setFlags replaces the paint's whole flag set with the underline flag alone, rather than
        // adding it to the flags already present.
        urlTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        urlTextView.setText(url);
    }
    public void setUrlOnclickListener(View.OnClickListener onClickListener){
        urlTextView.setOnClickListener(onClickListener);
    }
}
