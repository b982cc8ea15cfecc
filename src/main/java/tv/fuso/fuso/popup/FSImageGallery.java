/*
 * Shows a swipeable gallery of images loaded from a list of URLs, starting at a given index, and
 * enlarges a tapped image to full screen. The constructor copies the URL list and opens the dialog
 * immediately. showPopup attaches an ImageAdapter to the ViewPager and keeps an "n / total"
 * indicator in step with the selected page. Each page starts an FSImageDownloader for its URL, and
 * tapping a page whose image has a drawable passes it to showFullImage.
 */
package tv.fuso.fuso.popup;

import android.app.Dialog;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.fuso.fuso.R;
import tv.fuso.fuso.scene.FSBaseScene;
import tv.fuso.fuso.util.FSImageDownloader;
import tv.fuso.fuso.view.FSTouchImageView;

public class FSImageGallery {
	private int defPos = 0;
	private List<String> imgUrls = null;
	private FSBaseScene currentActivity = null;
	private Dialog dialog = null;
	
	public FSImageGallery(int pDefPos, FSBaseScene pActivity, List<String> pImgUrls){
		defPos = pDefPos;
		// The list is copied, so later changes to the caller's list do not alter the page count or
		// the URLs.
		imgUrls = new ArrayList<String>(pImgUrls);
		currentActivity = pActivity;
		showPopup();
	}
	
	private void showPopup(){
		dialog = new Dialog(currentActivity, R.style.FusoDialogTheme);
		dialog.setContentView(R.layout.imggallery);
		dialog.show();
		
		final TextView tIndicator = (TextView)dialog.findViewById(R.id.imageGalleryIndicator);
		// The indicator is one-based: defPos 0 with 5 URLs reads "1 / 5", and onPageSelected
		// updates it as pages change.
		tIndicator.setText((defPos + 1) + " / " + imgUrls.size(), null);
		
		final ViewPager viewPager = (ViewPager)dialog.findViewById(R.id.imageGalleryPager);
		ImageAdapter adapter = new ImageAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(defPos);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pos) {
				tIndicator.setText((pos + 1) + " / " + imgUrls.size(), null);
			}

			@Override
			public void onPageScrollStateChanged(int pos) {
			}
		} );
	}
	private void showFullImage(View imageView){
		ImageView tImageView = (ImageView)imageView;
		
		// This local dialog shadows the field, so the gallery dialog stays open beneath the
		// full-screen one.
		Dialog dialog = new Dialog(currentActivity, R.style.FusoDialogTheme);
		dialog.setContentView(R.layout.imggalleryfull);
		dialog.show();
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		FSTouchImageView image = (FSTouchImageView)dialog.findViewById(R.id.fullImageView);
		// The full view reuses the drawable already shown on the page, so no second download is
		// started.
		image.setImageDrawable(tImageView.getDrawable());
		image.setMaxZoom(6f);	
		image.maintainZoomAfterSetImage(false);
	}
	
	private class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page layout itself as the key, so an identity comparison
			// matches page to view.
			return view == ((RelativeLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int pos) {		         	
         final RelativeLayout relLayout = (RelativeLayout) LayoutInflater.from(currentActivity).
                 inflate(R.layout.imggallerypageritem,null, false);
         
         ImageView image = (ImageView)relLayout.findViewById(R.id.pagerItemImg);
         
         FSImageDownloader imgDown = new FSImageDownloader(image);
         // Each new page starts its own download, so a page recreated after destroyItem downloads
         // its image again.
         imgDown.setBgColor(currentActivity.getResources().getColor(R.color.defpopup_main));
         imgDown.execute(imgUrls.get(pos));
         
         image.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					ImageView image = (ImageView)v;
					// A page without a drawable yet shows the not-loaded toast instead of opening
					// the full view.
					if(image.getDrawable() != null){
						showFullImage(image);
					}else{
						currentActivity.getSafeToast().show(R.string.image_notloaded);
					}
					
				}
			});
         
         ((ViewPager) container).addView(relLayout,0);
         return relLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {

			((ViewPager) container).removeView((RelativeLayout) object);
		}
	}
}
