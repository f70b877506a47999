/*
 * Shows a five-image, full-screen tour that the user pages through by swiping on an overlay, with
 * a dot indicator tracking the current image. onCreate wires the finish button according to
 * whether the launching intent carried passed_from_landing_page, then posts the image building and
 * touch setup to run later. currentIndex, moved by the swipe handlers between 0 and lastIndex,
 * sets both the scroll offset and the highlighted dot.
 */
package com.selnetro.covid19_tracker;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selnetro.covid19_tracker.layout_utilities.SwipeTouchListener;
import com.marcok.stepprogressbar.StepProgressBar;

public class UiTourActivity extends AppCompatActivity {
    HorizontalScrollView imageScroll;
    TextView overlapper;
    LinearLayout imagesContainer;
    StepProgressBar progressBar;
    Button finishButton;
    int currentIndex = 0;
    /**
     * Index of the last of the five images added below; it must change together with the image
     * count and setNumDots(5).
     */
    int lastIndex = 4;

    /**
     * Closes the tour and opens no other screen, unlike the button path taken when the extra is
     * missing.
     */
    public void finishTour(View v){
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ui_tour);
        imagesContainer = findViewById(R.id.uiTourImagesContainer);
        imageScroll = findViewById(R.id.uiTourImageScrollView);
        overlapper = findViewById(R.id.uiTourOverlapper);
        progressBar = findViewById(R.id.tourProgressBar);
        finishButton = findViewById(R.id.finishTourButton);
        Intent detailedIntent = getIntent();
        // With no intent, finishButton gets no listener here.
        if(detailedIntent == null){
        }
        else{
            String passedFromLandingPage = detailedIntent.getStringExtra("passed_from_landing_page");
            // Only null versus non-null matters; the extra's value is never read. When it is
            // present, the button simply closes the tour.
            if(passedFromLandingPage!=null){
                finishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
            else{
                finishButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the landing page before finishing, so Back from that page does
                        // not return to the tour.
                        Intent i = new Intent(getApplicationContext(), NewLandingPage.class);
                        startActivity(i);
                        finish();
                    }
                });
            }
        }

        // Each image takes the full display size in pixels, so image n begins at scrollX n*width;
        // for example, a width of 1080 puts the third image (index 2) at 2160.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int width = displayMetrics.widthPixels;
        final int height = displayMetrics.heightPixels;
        // Runs later on the UI thread, after onCreate returns; the progress bar and swipe handling
        // are also set up only then.
        imagesContainer.post(new Runnable() {
            @Override
            public void run() {
                // A single LayoutParams instance is shared by all five images.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
                ImageView one = new ImageView(getApplicationContext());
                one.setLayoutParams(params);
                one.setScaleType(ImageView.ScaleType.FIT_XY);
                one.setBackground(getDrawable(R.drawable.tour1));
                imagesContainer.addView(one);

                ImageView two = new ImageView(getApplicationContext());
                two.setLayoutParams(params);
                two.setScaleType(ImageView.ScaleType.FIT_XY);
                two.setBackground(getDrawable(R.drawable.tour2));
                imagesContainer.addView(two);

                ImageView three = new ImageView(getApplicationContext());
                three.setLayoutParams(params);
                three.setScaleType(ImageView.ScaleType.FIT_XY);
                three.setBackground(getDrawable(R.drawable.tour3));
                imagesContainer.addView(three);


                ImageView four = new ImageView(getApplicationContext());
                four.setLayoutParams(params);
                four.setScaleType(ImageView.ScaleType.FIT_XY);
                four.setBackground(getDrawable(R.drawable.tour4));
                imagesContainer.addView(four);


                ImageView five = new ImageView(getApplicationContext());
                five.setLayoutParams(params);
                five.setScaleType(ImageView.ScaleType.FIT_XY);
                five.setBackground(getDrawable(R.drawable.tour5));
                imagesContainer.addView(five);

                progressBar.setNumDots(5);
                progressBar.setCumulativeDots(false);
                progressBar.setActiveColor(Color.parseColor("#4C98AF"));
                progressBar.setInactiveColor(Color.parseColor("#ffffff"));
                progressBar.setCurrentProgressDot(0);

                // Returning true skips the scroll view's own touch handling, so dragging does not
                // scroll it; only the animations below move it.
                imageScroll.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });

                overlapper.setOnTouchListener(new SwipeTouchListener(getApplicationContext()){
                    @Override
                    public void onSwipeLeft() {
                        // Stops at the ends instead of wrapping: a left swipe on index 4 or a
                        // right swipe on index 0 does nothing.
                        if(currentIndex<lastIndex){
                            currentIndex+=1;

                            // Animates over 200 ms from the current offset to currentIndex*width,
                            // then moves the highlighted dot to match.
                            ObjectAnimator anim = ObjectAnimator.ofInt(imageScroll, "scrollX", imageScroll.getScrollX(), currentIndex*width);
                            anim.setDuration(200);
                            anim.start();
                            progressBar.setCurrentProgressDot(currentIndex);

                        }
                    }
                    @Override
                    public void onSwipeRight() {
                        if(currentIndex>0){
                            currentIndex-=1;
                            ObjectAnimator anim = ObjectAnimator.ofInt(imageScroll, "scrollX", imageScroll.getScrollX(), currentIndex*width);
                            anim.setDuration(200);
                            anim.start();
                            progressBar.setCurrentProgressDot(currentIndex);

                        }
                    }
                });
            }
        });

    }
}
