/*
 * Custom view that draws a battery fill as a rounded rectangle coloured by charge level, then cuts
 * away the top in proportion to the missing charge. setProgress clamps the level, getProgressColor
 * picks green, yellow or red from it, and onDraw reuses one Paint and one DST_OUT xfermode, both
 * fetched from Lazy fields, on every draw.
 */
package app.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.test.airpodspowertool.R;

import kotlin.Lazy;

public final class BatteryFillView extends View {
    public final Context ctx;
   public final float cornerRadius;
   public final Lazy paintLazy;
    public final Lazy xfermodeLazy;
   public int progress;

   private final Paint getPaint() {
      return (Paint)this.paintLazy.getValue();
   }

   public final Context getCtx() {
      return this.ctx;
   }

   private final int getProgressColor() {
      Resources resources;
      int colorRes;
      // The bands are 60–100 green and 20–59 yellow, with anything else red, which after
      // setProgress means 0–19.
      if (60 <= this.progress && 100 >= this.progress) {
         resources = this.getResources();
         colorRes = R.color.ios_green_25;
      } else if (20 <= this.progress && 59 >= this.progress) {
         resources = this.getResources();
         colorRes = R.color.ios_yellow_25;
      } else {
         resources = this.getResources();
         colorRes = R.color.ios_red_50;
      }

      return resources.getColor(colorRes);
   }

   private final PorterDuffXfermode getXfermode() {
      return (PorterDuffXfermode)this.xfermodeLazy.getValue();
   }

   public final int getProgress() {
      return this.progress;
   }

   public final void setProgress(int value) {
      // Values outside 0–100 are clamped, so 150 becomes 100 and -5 becomes 0.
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
   }

   @Override
   public void onDraw(Canvas canvas) {
      if (canvas != null) {
         // The colour is recomputed on every draw, so a progress change shows up at the next
         // redraw.
         this.getPaint().setColor(this.getProgressColor());
         canvas.drawRoundRect(0.0F, 0.0F, this.getWidth(), this.getHeight(), this.cornerRadius, this.cornerRadius, this.getPaint());
         // Erase the empty upper part of the fill
         this.getPaint().setXfermode(this.getXfermode());
         this.getPaint().setColor(Color.BLACK);
         // The erased height is height × (1 − progress/100): with a height of 200 and progress 75,
         // the top 50 pixels go and 150 remain.
         canvas.drawRect(0.0F, 0.0F, this.getWidth(), this.getHeight() * (1.0F - this.progress * 0.01F), this.getPaint());
         // The mode is cleared so the shared Paint does not carry DST_OUT into the next draw's
         // fill.
         this.getPaint().setXfermode(null);
      }
   }

   // Bit 4 of defaultsMask means defStyleAttr falls back to 0
   public BatteryFillView(Context ctx, AttributeSet attrs, int defStyleAttr, int defaultsMask) {
        super(ctx, null, (defaultsMask & 4) != 0 ? 0 : defStyleAttr);
      this.ctx = ctx;
      // This is 10 density-independent pixels rounded to whole pixels; for example, density 2.75
      // gives 27.5 + 0.5 = 28.
      this.cornerRadius = (int) (ctx.getResources().getDisplayMetrics().density * 10.0F + 0.5F);
      this.paintLazy = f.b.a.a.a.o(FillPaintProvider.instance);
      this.xfermodeLazy = f.b.a.a.a.o(DstOutXfermodeHolder.instance);
   }
}
