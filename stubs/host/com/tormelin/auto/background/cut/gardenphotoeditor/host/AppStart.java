/*
 * The app's start command: Robolectric is the app's host here (no device). It launches the
 * launcher activity, draws its window into target/screens/start.png and prints the path.
 * Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.tormelin.auto.background.cut.gardenphotoeditor.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tormelin.auto.background.cut.gardenphotoeditor.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/start.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Start screen: " + file.getAbsolutePath());
	}
}
