/*
 * Holds the position, speed, side-to-side range and paint of one yellow circle inside a horizontal
 * band that starts at startX and is rangeX wide. The constructor and reset choose a random radius,
 * sway range and centre that keep the sway inside the band. No movement happens here; the public
 * fields are there for the caller to step and draw.
 */
package com.lanrinex.zhimai.ui.widget;

import android.content.Context;
import android.graphics.Paint;

import androidx.core.content.ContextCompat;

import com.lanrinex.zhimai.R;

import java.util.Random;

public class Ball {

    public float x, y;
    public float startX, startY;
    public int radius;
    public float leftRangeX, rightRangeX, rangeY;
    public float vx, vy;
    public int rangeX;
    public Paint paint;

    public boolean directRight=false;

    public Ball(float startX, int rangeX, float startY, float rangeY, Context context) {
        //半径为view宽度/40加随机值
        radius = rangeX/40+new Random().nextInt(rangeX/20);
        //活动范围是view宽度的1/8到1/4
        int mvRangeX = rangeX/8+new Random().nextInt(rangeX/8);

        //圆心x：起点+半径+活动范围+随机偏移，保证活动时不超出view
        x = startX+radius+mvRangeX+new Random().nextInt(rangeX - radius*2-mvRangeX*2);
        this.startX = startX;
        this.rangeX = rangeX;
        // With rangeX 400 the radius is 10 to 29 and the sway is 50 to 99. The nextInt bound 400 -
        // 2r - 2m keeps x - m at or above startX + r and x + m below startX + 400 - r. That bound
        // has to be positive, and rangeX/20 needs rangeX of at least 20.
        leftRangeX = x-mvRangeX;
        rightRangeX = x+mvRangeX;

        this.y = startY;
        this.startY = startY;
        this.rangeY = radius+rangeY;

        // vy falls in [50, 300) and vx in [10, 110).
        vy = (float) Math.random()*250+50;
        vx = (float) Math.random()*100+10;

        paint = new Paint();
        paint.setColor(ContextCompat.getColor(context, R.color.yellow));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Picks new speeds, radius, sway range and x in the same way as the constructor, and returns y
     * to startY. startX, rangeX and startY are kept, and rangeY keeps the value the constructor
     * set.
     */
    public void reset(){
        vy = (float) Math.random()*250+50;
        vx = (float) Math.random()*100+10;

        radius = rangeX/40+new Random().nextInt(rangeX/20);
        //活动范围是view宽度的1/8到1/4
        int mvRangeX = rangeX/8+new Random().nextInt(rangeX/8);

        x = startX+radius+mvRangeX+new Random().nextInt(rangeX - radius*2-mvRangeX*2);
        leftRangeX = x-mvRangeX;
        rightRangeX = x+mvRangeX;

        y = startY;
    }
}
