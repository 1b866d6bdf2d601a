package lib.ui.widget.graphics.shadow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Shadows drawn for real on a Bitmap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShadowRendererTest {
	final Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
	final Canvas canvas = new Canvas(bitmap);

	int alpha(int x, int y) {
		return Color.alpha(bitmap.getPixel(x, y));
	}

	@Test
	public void cornerAndEdgeShadowsAreDensestAtTheEdgeAndFadeToClear() {
		ShadowRenderer shadows = new ShadowRenderer(Color.BLACK);
		// The edge at y = 60 casts a band 40px up: densest at the edge, clear at its far side.
		shadows.drawEdgeShadow(canvas, new Matrix(), new RectF(0, 40, 50, 60), 20);
		assertTrue(alpha(10, 59) > alpha(10, 40));
		assertTrue(alpha(10, 40) > alpha(10, 21));
		assertTrue(alpha(10, 21) < 5);
		assertEquals(0, alpha(10, 70));

		// The top-right quarter of a circle of radius 20 round (60, 40), with a 10px shadow.
		shadows.drawCornerShadow(canvas, new Matrix(), new RectF(40, 20, 80, 60), 10, 270, 90);
		assertEquals(0, alpha(65, 35));
		assertTrue(alpha(75, 25) > alpha(81, 19));
		assertTrue(alpha(81, 19) < 5);
	}

	@Test
	public void aZeroWidthCornerDrawsNothing() {
		new ShadowRenderer().drawCornerShadow(canvas, new Matrix(), new RectF(50, 50, 50, 50), 0, 0, 90);
		for (int y = 0; y < 100; y++) {
			for (int x = 0; x < 100; x++) {
				assertEquals(0, bitmap.getPixel(x, y));
			}
		}
	}
}
