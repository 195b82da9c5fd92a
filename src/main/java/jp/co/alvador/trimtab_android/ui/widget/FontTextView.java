/*
 * A TextView that loads its typeface from an app asset file. The file name comes from the
 * font_name XML attribute and is applied once inflation finishes, or it is set at runtime through
 * setFont.
 */
package jp.co.alvador.trimtab_android.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.co.alvador.trimtab_android.R;
import jp.co.alvador.trimtab_core.util.Logger;

public class FontTextView extends TextView {
    private Typeface typeface;
    private String fontName;

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FontTextView);
        
        if(a.hasValue(R.styleable.FontTextView_font_name)) {
            fontName = a.getString(R.styleable.FontTextView_font_name);
        }
        // The TypedArray is recycled once the attribute has been read.
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        
        super.onFinishInflate();
        
        // With no name or an empty name, the default typeface stays.
        if (fontName != null && !fontName.equals("")) {
            this.setFont(fontName);
        }
    }
    
    /**
     * フォントを設定する。
     * @param fontName フォント名
     */
    public void setFont(String fontName) {
        this.fontName = fontName;
        try {
            // fontName is an asset path. A failed load is caught and logged, keeping the previous
            // typeface, but fontName still holds the new name.
            this.typeface = Typeface.createFromAsset(this.getContext().getAssets(), this.fontName);
            this.setTypeface(this.typeface);
        } catch (RuntimeException e) {
            // ファイル名が見つからない場合は、例外が飛んでくる。
            Logger.error("TrimtabAndroid","Invalid typeface file name.", e);
        }
    }
}
