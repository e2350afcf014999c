/*
 * Builds a small title-less dialog whose content comes from setters called before it is first
 * shown. onCreate reads those fields once, so changes made after that don't reach the built views.
 * OK dismisses and then calls the listener, if one is set. The second button stores PREF_NOT_VIEW
 * and dismisses without calling the listener. The image can be hidden and can play a short scale
 * animation.
 */
package com.naver.android.guanjie.ui.optimize;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;

/**
 * Message dialog of the game and app screens: an image (an app's icon for CATEGORY.APP, the game
 * mark for OTHER), a text, OK and, unless setNotView(true), a "do not show again" button that
 * stores isShortCutDialogView=true.
 */
public class GameDialog extends Dialog {

    /**
     * APP shows the icon of pkgName; OTHER shows the fixed game image.
     */
    public enum CATEGORY {
        APP, OTHER
    }

    public interface DialogListener {
        public void onOk();
    }

    /**
     * Written as true by the second button, for callers to read before showing the dialog again.
     */
    public static final String PREF_NOT_VIEW = "isShortCutDialogView";

    /**
     * Defaults give an OTHER image, empty text, no animation and a visible second button.
     */
    boolean bNotView = false;
    boolean bImageView = true;
    boolean bAnimation = false;
    CATEGORY category = CATEGORY.OTHER;
    String text = "";
    String pkgName;
    DialogListener listener;

    ImageView imageView;
    TextView textView;
    Button btnNotShow, btnOk;

    public GameDialog(Activity activity) {
        super(activity);
        // Window features must be requested before content is set, so this call sits in the
        // constructor, ahead of setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_game);

        imageView = (ImageView) findViewById(R.id.dialogImage);
        textView = (TextView) findViewById(R.id.dialogText);
        btnNotShow = (Button) findViewById(R.id.dialogNotShowBtn);
        btnOk = (Button) findViewById(R.id.dialogOkBtn);

        textView.setText(text);
        textView.setTypeface(NCleaner.fontRobotoRegular);

        imageView.setVisibility(bImageView ? View.VISIBLE : View.GONE);
        if (bImageView) {
            if (category == CATEGORY.APP) {
                try {
                    // For APP, pkgName must name the app. A package that isn't installed falls
                    // back to the game image.
                    imageView.setImageDrawable(NCleaner.pkgManager.getApplicationIcon(pkgName));
                } catch (PackageManager.NameNotFoundException e) {
                    imageView.setImageResource(R.drawable.icon_game_s);
                }
            } else {
                imageView.setImageResource(R.drawable.icon_game_s);
            }
            if (bAnimation) {
                // the icon shrinks toward the top as if it went to the home screen
                ScaleAnimation animation = new ScaleAnimation(1f, 0.5f, 1f, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
                // The icon shrinks to half size about its top centre over 800 ms, then one REVERSE
                // repeat grows it back, 1.6 s in all. It ends at full size.
                animation.setDuration(800);
                animation.setRepeatCount(1);
                animation.setRepeatMode(Animation.REVERSE);
                imageView.startAnimation(animation);
            }
        }

        // GONE removes the button from the layout, so it takes no space.
        btnNotShow.setVisibility(bNotView ? View.GONE : View.VISIBLE);
        btnNotShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = NCleaner.sharedPref.edit();
                // commit writes the flag synchronously, before the dialog closes.
                editor.putBoolean(PREF_NOT_VIEW, true);
                editor.commit();
                dismiss();
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before onOk runs, so the listener may open another
                // screen or dialog.
                dismiss();
                if (listener != null) {
                    listener.onOk();
                }
            }
        });
    }

    /**
     * true hides the "do not show again" button.
     */
    public void setNotView(boolean bNotView) {
        // Like every setter here, this takes effect only if called before the dialog is first
        // shown.
        this.bNotView = bNotView;
    }

    /**
     * Pair APP with setPkgName. The order of the two calls doesn't matter, because both fields are
     * read in onCreate.
     */
    public void setCategory(CATEGORY category) {
        this.category = category;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setImageView(boolean bImageView) {
        this.bImageView = bImageView;
    }

    public void setAnimation(boolean bAnimation) {
        this.bAnimation = bAnimation;
    }

    public void setOnClickListener(DialogListener listener) {
        this.listener = listener;
    }
}
