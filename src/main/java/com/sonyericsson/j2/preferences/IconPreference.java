package com.sonyericsson.j2.preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sonyericsson.j2.R;

/**
 * A preference shown with an icon (layout preference_icon). From XML it takes the attributes
 * {@code icon}, {@code filter} (a manufacturer name the entry is meant for) and {@code altLink} (a
 * URL to use where the market app is missing).
 */
public class IconPreference extends Preference {

    private Drawable mIcon;
    private final String mFilter;
    private final String mAlternativeLink;

    public IconPreference(Context context) {
        this(context, null);
    }

    public IconPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_icon);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconPreference);
        mIcon = a.getDrawable(R.styleable.IconPreference_icon);
        mFilter = a.getString(R.styleable.IconPreference_filter);
        mAlternativeLink = a.getString(R.styleable.IconPreference_altLink);
        a.recycle();
    }

    /**
     * Returns the manufacturer filter, or null when the entry is for all devices.
     */
    public String getFilter() {
        return mFilter;
    }

    /**
     * Returns the link to open where the market app is missing, or null.
     */
    public String getAlternativeLink() {
        return mAlternativeLink;
    }

    @Override
    public void setIcon(Drawable icon) {
        mIcon = icon;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ((ImageView) view.findViewById(R.id.icon)).setImageDrawable(mIcon);
    }
}
