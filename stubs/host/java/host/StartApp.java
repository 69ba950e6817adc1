// Host stand-in: Robolectric plays the phone. It runs the backend stand-in on loopback, puts a
// few games on the simulated phone, launches MainActivity, prints the texts the screen shows
// and saves a screenshot to target/screen.png. Run by the README's start command.
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalviria.topgames.Activity.MainActivity;
import com.jalviria.topgames.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestEnv.setUp();
		TestEnv.installGame("com.example.racer");
		TestEnv.installGame("com.example.puzzle");
		MainActivity activity = TestEnv.startMain().get();
		TestEnv.settle(3000);

		View root = activity.getWindow().getDecorView();
		System.out.println("--- screen texts ---");
		printTexts(root);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("--- screenshot: target/screen.png ---");
	}

	private static void printTexts(View pView) {
		if (pView.getVisibility() != View.VISIBLE)
			return;
		if (pView instanceof TextView && ((TextView) pView).getText().length() > 0)
			System.out.println(((TextView) pView).getText());
		if (pView instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++)
				printTexts(((ViewGroup) pView).getChildAt(i));
	}
}
