/*
 * Converts between density-independent pixels and physical pixels, scaling by the display's
 * densityDpi over the 160 dpi baseline taken from the given context.
 */
package tv.fuso.fuso.util;

import android.content.Context;

    // класс вычисления размеров дисплея
	public class FSMetrics {
		public static float convertDpToPixel(float pDP, Context pContext){
		    // At densityDpi 320 the factor is 2, so 10 dp gives 20 px.
		    float tPX = pDP * (pContext.getResources().getDisplayMetrics().densityDpi / 160f);
		    return tPX;
		    
		}

		public static float convertPixelsToDp(float pPX, Context pContext) {
		    float tDP = pPX / (pContext.getResources().getDisplayMetrics().densityDpi / 160f);
		    return tDP;
		}

		public static float convertDpToPixelMultiple (float pDP, Context pContext) {
			float tPX = (pDP / pContext.getResources().getDisplayMetrics().density) * (pContext.getResources().getDisplayMetrics().densityDpi / 160f);
			return tPX;
		}
	}
