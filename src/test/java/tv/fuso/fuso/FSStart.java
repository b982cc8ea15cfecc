package tv.fuso.fuso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program (README): the launcher activity as a phone starts it, a typed login when -Duser and -Dpassword
 * are given, then runs it until it rests and saves the screen to target/screen.png. Not one of the tests.
 */
@RunWith(FSRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FSStart {
	@Test
	public void start() throws Exception {
		String user = System.getProperty("user"), password = System.getProperty("password");
		FSHost host = new FSHost();
		if (user == null)
			host.launch(null);
		else
			host.type(user, password);
		host.screenshot("target/screen.png");
		System.out.println("FSStart: " + host.top().getClass().getSimpleName() + " shown, screen saved to target/screen.png");
	}
}
