/*
 * Paints soft shadows with gradients made from one base color at alpha levels 68, 20 and 0.
 * drawCornerShadow fills a pie-shaped arc with a radial gradient, and drawEdgeShadow fills a
 * rectangle with a vertical linear gradient. Both apply the caller's matrix inside save and
 * restore, and both change the caller's RectF. The stop and color arrays are static, so every
 * instance shares them and overwrites them on each call.
 */
package lib.ui.widget.graphics.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

public class ShadowRenderer {
  private static final float[] linearStops = new float[] {0.0f, .5f, 1f};

  /**
   * Entries 1 and 2 are overwritten on each corner draw with the break point and the halfway point
   * between it and 1.
   */
  private static final float[] radialStops = new float[] {0f, 0f, .5f, 1f};
  private static final int[] linearColors = new int[3];

  private final Path arcPath = new Path();
  private static final int[] radialColors = new int[4];

  private Paint clipPaint = new Paint();

  private int midColor,lightColor;
  private int clearColor;

  private final Paint innerPaint = new Paint();

  private final Paint radialPaint;
  private final Paint linearPaint;

  public ShadowRenderer() {
    this(Color.BLACK);
  }

  public ShadowRenderer(int shadowColor) {
    setBaseColor(shadowColor);
    clipPaint.setColor(Color.TRANSPARENT);
    radialPaint = new Paint(Paint.DITHER_FLAG);
    radialPaint.setStyle(Paint.Style.FILL);
    linearPaint = new Paint(radialPaint);
  }

  public void drawCornerShadow(
      Canvas canvas,
      Matrix matrix,
      RectF bounds,
      int shadowSize,
      float startAngle,
      float sweepAngle) {
    // A negative sweep fades inward: no wedge is clipped, and the gradient runs from clear at the
    // break point to midColor at the rim. The outward case runs from midColor at the break point
    // to clear at the rim.
    boolean fadeInward = sweepAngle < 0;
    if (fadeInward) {
      radialColors[0] = 0;
      radialColors[1] = clearColor;
      radialColors[2] = lightColor;
      radialColors[3] = midColor;
    } else {
      arcPath.rewind();
      arcPath.moveTo(bounds.centerX(), bounds.centerY());
      arcPath.arcTo(bounds, startAngle, sweepAngle);
      arcPath.close();
      // Grows the caller's RectF outward by shadowSize on every side, so the arc is drawn beyond
      // the wedge.
      bounds.inset(-shadowSize, -shadowSize);

      radialColors[0] = 0;
      radialColors[1] = midColor;
      radialColors[2] = lightColor;
      radialColors[3] = clearColor;
    }
    float radius = bounds.width() / 2.0f;
    // A zero or negative radius draws nothing.
    if (radius <= 0) {
      return;
    }
    // Solid inner part as a fraction of the radius: with radius 20 and shadowSize 8 the break is
    // 0.6 and the second stop is 0.8.
    float  radialBreak = 1f - shadowSize / radius;
    radialStops[1] = radialBreak;
    radialStops[2] = radialBreak + ((1f - radialBreak) / 2f);
    radialPaint.setShader(
        new RadialGradient(
            bounds.centerX(),
            bounds.centerY(),
            radius,
            radialColors,
            radialStops,
            Shader.TileMode.CLAMP));
    canvas.save();
    canvas.concat(matrix);
    if (!fadeInward) {
      // Clipping out the wedge built above leaves only the ring outside it to be painted by the
      // arc.
      canvas.clipPath(arcPath, Region.Op.DIFFERENCE);
      canvas.drawPath(arcPath, clipPaint);
    }
    canvas.drawArc(bounds, startAngle, sweepAngle, true, radialPaint);
    canvas.restore();
  }

  /**
   * Growing the bottom by shadowOffset and then shifting the rectangle up by the same amount moves
   * only the top: top 10, bottom 30 and offset 4 give 6 to 30. The gradient is clear at the top,
   * light at the middle and midColor at the bottom.
   */
  public void drawEdgeShadow(Canvas canvas, Matrix matrix, RectF bounds, int shadowOffset) {
    bounds.bottom += shadowOffset;
    bounds.offset(0, -shadowOffset);
    linearColors[0] = clearColor;
    linearColors[1] = lightColor;
    linearColors[2] = midColor;

    linearPaint.setShader(
        new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, linearColors,
            linearStops, Shader.TileMode.CLAMP));
    canvas.save();
    canvas.concat(matrix);
    canvas.drawRect(bounds, linearPaint);
    canvas.restore();
  }

  public Paint getInnerPaint() {
    return innerPaint;
  }

  /**
   * Alpha 68 of 255 is about 27% opacity and 20 is about 8%; innerPaint takes the midColor value.
   */
  public void setBaseColor(int baseColor) {

    this.midColor = ColorUtils.setAlphaComponent(baseColor, 68);
    this.lightColor = ColorUtils.setAlphaComponent(baseColor, 20);
    this.clearColor = ColorUtils.setAlphaComponent(baseColor, 0);


    innerPaint.setColor(midColor);
  }
}
