/*
 * Static helpers that show a remote image in an ImageView through Universal Image Loader's shared
 * instance, and pick the star-on or star-off drawable for saved state.
 */
package kr.dorlatra.encoreseoul2014.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import kr.dorlatra.encoreseoul2014.R;

public class ImageUtils {
	public static void setImage(String url, ImageView imageView){
		// Spaces are replaced with %20 before loading; no other characters in the URL are changed.
		ImageLoader.getInstance().displayImage(url.replaceAll(" ", "%20"), imageView);
	}
	public static void setSavedImage(boolean saved, ImageView iv){
		if(saved){
			iv.setImageResource(R.drawable.star_on);
		}else{
			iv.setImageResource(R.drawable.star_off);
		}
	}
}
