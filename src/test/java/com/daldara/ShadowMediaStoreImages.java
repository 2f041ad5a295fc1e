package com.daldara;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * For the host: Robolectric's graphics (the same on Arm and x86) can't open an ImageDecoder on a
 * file at SDK 35, so the gallery reads the picture with BitmapFactory, then takes it as MediaStore
 * does.
 */
@Implements(MediaStore.Images.Media.class)
public class ShadowMediaStoreImages {

	@Implementation
	protected static String insertImage(ContentResolver cr, String imagePath, String name, String description) {
		return MediaStore.Images.Media.insertImage(cr, BitmapFactory.decodeFile(imagePath), name, description);
	}
}
