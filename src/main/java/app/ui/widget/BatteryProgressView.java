/*
 * Custom view that draws a circular battery gauge: a gray ring, a coloured arc sweeping clockwise
 * from the top in proportion to progress and, while charging, a bolt bitmap set into a hole cut at
 * the top of the ring. The Paint, bolt bitmaps, source rectangle, half bolt sizes and DST_OUT
 * xfermode sit in Lazy fields filled by small factory objects and read through private getters
 * during onDraw. setProgress clamps to 0–100 and setCharge turns the bolt on or off.
 */
package app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.test.airpodspowertool.R;

import kotlin.Lazy;

public final class BatteryProgressView extends View {
   /**
    * The stroke width is in pixels and is read by PaintFactory when the Paint is built.
    */
   public final float strokeWidth;
   public final Lazy paintLazy;
   public final Lazy boltGrayBitmap;
   public final Lazy boltGreenBitmap;
   public final Lazy srcRect;
   public final Lazy halfBoltWidth;
   public final Lazy halfBoltHeight;
   public final Lazy xfermode;
   /**
    * This colour is resolved once at construction, unlike the progress colour, which is looked up
    * on every draw.
    */
   public final int grayColor;
   public int progress;
   public boolean charging;

   private final Paint getPaint() {
      return (Paint)this.paintLazy.getValue();
   }

   private final Bitmap getBoltGray() {
      return (Bitmap)this.boltGrayBitmap.getValue();
   }

   private final Bitmap getBoltGreen() {
      return (Bitmap)this.boltGreenBitmap.getValue();
   }

   private final Rect getSrcRect() {
      return (Rect)this.srcRect.getValue();
   }

   private final float getHalfBoltW() {
      return ((Number)this.halfBoltWidth.getValue()).floatValue();
   }

   private final float getHalfBoltH() {
      return ((Number)this.halfBoltHeight.getValue()).floatValue();
   }

   private final PorterDuffXfermode getXfermode() {
      return (PorterDuffXfermode)this.xfermode.getValue();
   }

   private final int getProgressColor() {
      Resources resources;
      int colorRes;
      // The bands are 60–100 green and 20–59 yellow, with anything else red, which after clamping
      // means 0–19.
      if (60 <= this.progress && 100 >= this.progress) {
         resources = this.getResources();
         colorRes = R.color.ios_green;
      } else if (20 <= this.progress && 59 >= this.progress) {
         resources = this.getResources();
         colorRes = R.color.ios_yellow;
      } else {
         resources = this.getResources();
         colorRes = R.color.ios_red;
      }

      return resources.getColor(colorRes);
   }

   public final int getProgress() {
      return this.progress;
   }

   /**
    * Out-of-range input is clamped, so 120 becomes 100 and -3 becomes 0.
    */
   public final void setProgress(int value) {
      if (value < 0 || value > 100) {
         if (value > 100) {
            value = 100;
         } else {
            value = 0;
         }
      }

      this.progress = value;
   }

   public final void setCharge(boolean value) {
      this.charging = value;
   }

   @Override
   public void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (canvas != null) {
         float centerX = this.getWidth() / 2.0F;
         float centerY = this.getHeight() / 2.0F;
         // Shrinking the radius by half the bolt height leaves room for the bolt; for example, a
         // 200×160 view with a half bolt height of 12 gives a centre of (100, 80) and a radius of
         // 68.
         float circleRadius = Math.min(centerX, centerY) - this.getHalfBoltH();
         this.getPaint().setColor(this.grayColor);
         // The style is set on every draw because the charging branch leaves the shared Paint in
         // FILL.
         this.getPaint().setStyle(Paint.Style.STROKE);
         canvas.drawCircle(centerX, centerY, circleRadius, this.getPaint());
         this.getPaint().setColor(this.getProgressColor());
         // The arc starts at −90°, the top, and sweeps clockwise: progress 25 gives a 90° arc and
         // 100 a full circle.
         canvas.drawArc(new RectF(centerX - circleRadius, centerY - circleRadius, centerX + circleRadius, centerY + circleRadius), -90.0F, this.progress / 100.0F * 360.0F, false, this.getPaint());
         if (this.charging) {
            // Punch a hole at the top of the ring, then draw the bolt into it
            this.getPaint().setStyle(Paint.Style.FILL);
            this.getPaint().setXfermode(this.getXfermode());
            // The hole is centred at y equal to half the bolt height; when height is the smaller
            // side, the ring's top edge lies at that same y, so the hole sits on the ring.
            canvas.drawCircle(centerX, this.getHalfBoltH(), 0.55F * Math.min(this.getHalfBoltW(), this.getHalfBoltH()), this.getPaint());
            this.getPaint().setXfermode(null);
            // The green bolt appears only at exactly 100; any other level while charging shows the
            // gray one.
            Bitmap currentBoltBitmap = this.progress == 100? this.getBoltGreen() : this.getBoltGray();
            // The bolt fills a box half the bolt width to either side of centre, from the top edge
            // down to the gray bitmap's height, and the source rectangle covers the whole gray
            // bitmap.
            canvas.drawBitmap(currentBoltBitmap, this.getSrcRect(), new RectF(centerX - this.getHalfBoltW(), 0.0F, centerX + this.getHalfBoltW(), this.getBoltGray().getHeight()), this.getPaint());
         }
      }
   }

   // Bit 4 of defaultsMask means defStyleAttr falls back to 0
   public BatteryProgressView(Context ctx, AttributeSet attrs, int defStyleAttr, int defaultsMask) {
      super(ctx, null, (defaultsMask & 4) != 0 ? 0 : defStyleAttr);
      this.strokeWidth = 8.0F;
      this.paintLazy = f.b.a.a.a.o(new PaintFactory(this));
      this.boltGrayBitmap = f.b.a.a.a.o(new unnamed.BoltBitmapProvider(1, ctx));
      this.boltGreenBitmap = f.b.a.a.a.o(new unnamed.BoltBitmapProvider(0, ctx));
      this.srcRect = f.b.a.a.a.o(new SrcRectFactory(this));
      this.halfBoltWidth = f.b.a.a.a.o(new unnamed.HalfBoltSizeProvider(1, this));
      this.halfBoltHeight = f.b.a.a.a.o(new unnamed.HalfBoltSizeProvider(0, this));
      this.xfermode = f.b.a.a.a.o(DstOutXfermodeProvider.instance);
      this.grayColor = this.getResources().getColor(R.color.ios_gray);
      // The view starts at 100 with charging false, so a fresh view shows a full ring with no
      // bolt.
      this.progress = 100;
   }

   /**
    * This static accessor lets SrcRectFactory reach the private bolt getter.
    */
   public static final Bitmap boltGrayOf(BatteryProgressView view) {
      return view.getBoltGray();
   }
}
