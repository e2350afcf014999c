/*
 * Shows a summary of the games found on the device, using the game list passed in the launching
 * intent. It draws up to four of their icons into the image views inside roundLayout and writes a
 * title naming the first game and how many others there are. The rest of onCreate sizes each view
 * from dimension resources through SizeUtils. It also fills a help bubble whose OK button closes
 * the screen. All the work happens once in onCreate, and the fields only hold the views it looks
 * up.
 */
package com.naver.android.guanjie.ui.optimize;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.naver.android.guanjie.NCleaner;
import com.naver.android.guanjie.R;
import com.naver.android.guanjie.ui.NCleanerActivity;
import com.naver.android.guanjie.util.SizeUtils;
import com.nhn.android.navernotice.NClickSend;

import java.util.ArrayList;

public class GameInfoActivity extends NCleanerActivity {
    TextView textTitle;
    LinearLayout txtLayout;
    TextView mainTxt;
    TextView subTxt;
    TextView okTxt;
    /**
     * Holds the four icon slots in display order, filled from index 0 upward as games are counted.
     */
    ImageView imageView[];
    ImageView bubbleArrow;
    RoundLayout roundLayout;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, 0.8f);
        setContentView(R.layout.activity_game_info);
        super.setActionBar(getString(R.string.game_opt_title), getString(R.string.game_opt_title));

        roundLayout = (RoundLayout)findViewById(R.id.round_layout);
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) roundLayout.getLayoutParams();
        relativeParams.width = SizeUtils.getAdjustedPxSize(R.dimen.game_view_box_size);
        relativeParams.height = SizeUtils.getAdjustedPxSize(R.dimen.game_view_box_size);
        relativeParams.topMargin = SizeUtils.getAdjustedPxSize(R.dimen.game_view_box_diff);
        roundLayout.setLayoutParams(relativeParams);
        roundLayout.setLayoutAlpha(200, 225);


        // The array size matches the four image views in the layout, and both the sizing loop and
        // the countImage<4 check below depend on it.
        imageView = new ImageView[4];
        imageView[0] = (ImageView)findViewById(R.id.imageView1);
        imageView[1] = (ImageView)findViewById(R.id.imageView2);
        imageView[2] = (ImageView)findViewById(R.id.imageView3);
        imageView[3] = (ImageView)findViewById(R.id.imageView4);
        for(int i=0;i<4;i++) {
            SizeUtils.setViewSize(imageView[i], R.dimen.game_view_icon_size, R.dimen.game_view_icon_size);
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView[i].getLayoutParams();
            int margin = SizeUtils.getAdjustedPxSize(R.dimen.game_view_icon_diff);
            linearParams.setMargins(margin,margin,margin,margin);
            imageView[i].setLayoutParams(linearParams);
        }

        // Read under the key "gameList", so the sender must put a parcelable UserAppInfo list
        // there.
        ArrayList<UserAppInfo> gameList = getIntent().getParcelableArrayListExtra("gameList");

        // countImage counts every eligible game, not only the ones drawn, so the title below
        // reports the full total; while it is under four it also picks the next icon slot.
        int countImage = 0;
        String firstLabel = null;
        int size = SizeUtils.getAdjustedPxSize(R.dimen.game_view_icon_size);
        // One Canvas is reused: setBitmap points it at each new bitmap, so each icon is drawn into
        // its own size-by-size image.
        Canvas canvas = new Canvas();

        for(UserAppInfo userApp : gameList) {
            // Entries with category "recommend" are skipped, and so are entries whose package name
            // is the literal text "null", so neither kind is drawn or counted.
            if(!userApp.getCategory().equals("recommend")){
                if(userApp.getPkgNm().equals("null")) continue;
                if(countImage==0) firstLabel = userApp.getLabel();
                // Games past the fourth are still counted but get no icon.
                if(countImage<4) {
                // If the package is not installed, the exception is ignored but countImage still
                // advances below, so that slot stays empty and the next game uses the following
                // slot.
                try {
                    Bitmap transBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                    canvas.setBitmap(transBitmap);
                    Drawable icon =  NCleaner.pkgManager.getApplicationIcon(userApp.getPkgNm());
                    // setBounds scales the icon to fill the whole bitmap before it is drawn.
                    icon.setBounds(0, 0, size, size);
                    icon.draw(canvas);
                    imageView[countImage].setImageBitmap(transBitmap);
                }catch (PackageManager.NameNotFoundException e) {
                }
                }

                countImage++;
            }
        }

        textTitle = (TextView)findViewById(R.id.textTitle);
        RelativeLayout.LayoutParams relativeParams1 = (RelativeLayout.LayoutParams) textTitle.getLayoutParams();
        relativeParams1.topMargin = SizeUtils.getAdjustedPxSize(R.dimen.game_view_title_text_top_margin);
        textTitle.setLayoutParams(relativeParams1);
        SizeUtils.setTextSize(textTitle,R.dimen.game_text_list);
        // With zero games the no-game text is shown and with one only its label; with more, the
        // format string gets the label and the number of other games, so five games give the first
        // label and 4.
        if(countImage==0)
            textTitle.setText(getString(R.string.no_game1));
        else{
            // The label comes from the first counted game.
            String label = firstLabel;
            // Line breaks inside the label are turned into spaces so the name is not split by its
            // own newlines in the title.
            label = label.replaceAll("\n", " ");
            if(countImage==1)
                textTitle.setText(label);
            else
                textTitle.setText(String.format(getString(R.string.game_view_game_count_msg),label, countImage-1));
        }



        int width = SizeUtils.getDeviceWidth(this);
        bubbleArrow = (ImageView)findViewById(R.id.bubble_arrow);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bubbleArrow.getLayoutParams();
        params.width = SizeUtils.getAdjustedPxSize(R.dimen.game_help_bubble_arrow_width);
        bubbleArrow.setLayoutParams(params);

        txtLayout = (LinearLayout)findViewById(R.id.txtLayout);
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) txtLayout.getLayoutParams();
        // The side margins leave the bubble two thirds of the screen wide and centered. For a
        // width of 1080, 1080/1.5 = 720 and (1080-720)/2 = 180 px on each side; the double is cut
        // to int before the integer halving.
        params1.leftMargin = (int)( width-width/1.5 ) / 2;
        params1.rightMargin = (int)( width-width/1.5 ) / 2;
        // The negative top margin pulls the text box upward by the dimension's pixel size.
        params1.topMargin = -SizeUtils.getAdjustedPxSize(R.dimen.game_help_bubble_top_margin);
        txtLayout.setLayoutParams(params1);
        int padding = SizeUtils.getAdjustedPxSize(R.dimen.game_help_padding);
        txtLayout.setPadding(padding, padding, padding, padding);

        mainTxt = (TextView)findViewById(R.id.mainTxt);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mainTxt.getLayoutParams();
        params2.bottomMargin = SizeUtils.getAdjustedPxSize(R.dimen.game_help_diff1);
        mainTxt.setLayoutParams(params2);
        // The title string is wrapped in bold tags and parsed by Html.fromHtml, so any markup in
        // the string resource is interpreted too.
        mainTxt.setText(Html.fromHtml("<b>" + getString(R.string.game_view_help_title)+ "</b>"));
        SizeUtils.setTextSize(mainTxt, R.dimen.game_text_info_title);

        subTxt = (TextView)findViewById(R.id.subTxt);
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) subTxt.getLayoutParams();
        params3.bottomMargin = SizeUtils.getAdjustedPxSize(R.dimen.game_help_diff2);
        subTxt.setLayoutParams(params3);
        SizeUtils.setTextSize(subTxt, R.dimen.game_text_info_title);

        okTxt = (TextView)findViewById(R.id.okTxt);
        okTxt.setText(Html.fromHtml("<b>"+getString(R.string.capacity_yes)+"</b>"));
        SizeUtils.setTextSize(okTxt,R.dimen.game_text_info_title);
        okTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NClickSend.send("gsu.fdok");
                // The click is reported with its event code first. Calling
                // overridePendingTransition(0,0) right after finish closes the screen with no exit
                // animation.
                finish();
                overridePendingTransition(0,0);
            }
        });

    }
}
