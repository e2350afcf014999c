/*
 * Builds and shows a custom long-duration toast with an image and a message. A GameToast is made
 * with a context. init then inflates custom_toast, sizes its padding, image and text from
 * dimension resources and wraps the layout in a Toast. show only displays that toast, so init must
 * be called first.
 */
package com.naver.android.guanjie.ui.optimize;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.util.SizeUtils;

public class GameToast{

    Toast mToast;
    public Context context;
    LinearLayout mainLayout;
    RelativeLayout imageLayout;
    ImageView imageView;
    TextView textView;
    String pkgNm;
    String viewText;
    ImageView smallImageView;
    Button btnNotShow, btnOk;
    boolean bNotView;
    public GameToast(Context ctx)
    {
        this.context = ctx;
    }

    public void init(String text, int offsetY)
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.custom_toast, null);

        LinearLayout toastLayout = (LinearLayout) layout.findViewById(R.id.toast_layout);

        int widthPadding = SizeUtils.getAdjustedPxSize(R.dimen.game_toast_width_padding);
        int heightPadding = SizeUtils.getAdjustedPxSize(R.dimen.game_toast_height_padding);
        toastLayout.setPadding(widthPadding, heightPadding, widthPadding, heightPadding);

        ImageView imageView = (ImageView)layout.findViewById(R.id.toast_image);
        int imageSize = SizeUtils.getAdjustedPxSize(R.dimen.game_toast_image_size);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(imageSize, imageSize);
        imageView.setLayoutParams(imageParams);

        TextView textView = (TextView)layout.findViewById(R.id.toast_text);
        LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams)textView.getLayoutParams();
        textParams.leftMargin = SizeUtils.getAdjustedPxSize(R.dimen.game_toast_text_left_margin);

        textView.setText(text);
        SizeUtils.setTextSize(textView, R.dimen.game_toast_text_size);
        // The text uses heightPadding on all four sides, unlike the outer layout, which has
        // separate horizontal and vertical padding.
        textView.setPadding(heightPadding, heightPadding, heightPadding, heightPadding);
        textView.setTypeface(NCleaner.fontRobotoRegular);

        // The Toast is built on the application context; center gravity plus offsetY shifts it up
        // or down from the middle of the screen.
        mToast = new Toast(context.getApplicationContext());
        mToast.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL, 0, offsetY);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.setView(layout);

    }

    public void show()
    {
        // Each call shows the same toast built by the most recent init.
        mToast.show();
    }
}
