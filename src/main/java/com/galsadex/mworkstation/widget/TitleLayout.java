/*
 * Provides a reusable title bar with a centred title, a left image and two right images,
 * configured from XML attributes or at run time. All constructors chain to the three-argument one,
 * so init runs once; it inflates the layout into this view and applies whichever TitleLayout
 * attributes the XML sets. By default the left image finishes the hosting activity, and setters
 * can replace that and the other click handlers. enableDarkBgTitle switches between a dark and a
 * white style.
 */
package com.galsadex.mworkstation.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsadex.mworkstation.R;
import com.galsadex.mworkstation.activity.BaseActivity;

public class TitleLayout extends RelativeLayout {


    private ImageView mImgLeft;
    private ImageView mImgRight;
    private ImageView mImgRightSecond;
    private TextView mTitle;
    /**
     * Inflating with this as the root and attaching returns this view itself, so background
     * changes apply to the whole bar.
     */
    private View mRootView;
    private Context mContext;
    private View mBottomLineView;


    public TitleLayout(Context context) {
        this(context, null);
    }


    public TitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mRootView = LayoutInflater.from(context).inflate(R.layout.layout_title, this);
        mRootView.setBackgroundResource(R.color.white);
        mImgLeft = (ImageView) findViewById(R.id.iv_left);
        mImgRight = (ImageView) findViewById(R.id.iv_right);
        mImgRightSecond = (ImageView) findViewById(R.id.iv_right_second);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mBottomLineView = findViewById(R.id.bottom_line_v);

        // Only attributes actually set in the XML are visited, so an image whose attribute is
        // absent keeps the visibility given in the layout file.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleLayout);

        // Attribute indices: 0 title, 1 left image, 2 right image, 3 second right image
        int cnt = typedArray.getIndexCount();
        for (int i = 0; i < cnt; i++) {
            int type = typedArray.getIndex(i);
            switch (type) {
                case 0:
                    mTitle.setText(typedArray.getString(type));
                    break;
                case 2:
                    // A value that is not a resource reference yields -1, which hides the image
                    // instead of setting it.
                    int right = typedArray.getResourceId(type, -1);
                    if (right != -1) {
                        mImgRight.setVisibility(VISIBLE);
                        mImgRight.setImageResource(right);
                    } else {
                        mImgRight.setVisibility(GONE);
                    }
                    break;
                case 3:
                    int rightSecond = typedArray.getResourceId(type, -1);
                    if (rightSecond != -1) {
                        mImgRightSecond.setVisibility(VISIBLE);
                        mImgRightSecond.setImageResource(rightSecond);
                    } else {
                        mImgRightSecond.setVisibility(GONE);
                    }

                    break;
                case 1:
                    int left = typedArray.getResourceId(type, -1);
                    if (left != -1) {
                        mImgLeft.setVisibility(VISIBLE);
                        mImgLeft.setImageResource(left);
                    } else {
                        mImgLeft.setVisibility(GONE);
                    }
                    break;
                default:
                    break;

            }
        }
        // The TypedArray is returned to the pool once every attribute has been read, so it must
        // not be used after this.
        typedArray.recycle();

        // Casts the context to BaseActivity, so the bar must be inflated with a BaseActivity as
        // its context or the default click throws ClassCastException.
        mImgLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) mContext).finish();
            }
        });
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }

    /**
     * Takes a string resource id, not text; setTitle takes the text itself.
     */
    public void setTile(int id) {
        mTitle.setText(id);
    }

    /**
     * Replaces the default handler that finishes the activity.
     */
    public void setOnLeftImgClickListener(OnClickListener listener) {
        mImgLeft.setOnClickListener(listener);
    }

    public void setOnRightImgCLickListener(OnClickListener listener) {
        mImgRight.setOnClickListener(listener);
    }

    public void setOnSecondRightImgClickListener(OnClickListener listener) {
        mImgRightSecond.setOnClickListener(listener);
    }

    /**
     * Changes only the image, so a left image hidden by the XML attribute stays hidden.
     */
    public void setLeftImageRes(int res) {
        mImgLeft.setImageResource(res);
    }

    public void enableDarkBgTitle(boolean enableDarkBg) {
        if (enableDarkBg) {
            mRootView.setBackgroundResource(R.color.manual_input_black_alpha);
            mTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            // INVISIBLE rather than GONE keeps the line's space, so the bar's height does not
            // change between the two styles.
            mBottomLineView.setVisibility(INVISIBLE);
        } else {
            mRootView.setBackgroundResource(R.color.white);
            mTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.main_black));
            mBottomLineView.setVisibility(VISIBLE);
        }
    }
}
