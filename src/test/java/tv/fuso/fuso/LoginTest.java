package tv.fuso.fuso;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import tv.fuso.fuso.scene.FSLogin;
import tv.fuso.stubserver.FusoServer;

@RunWith(FSRunner.class)
public class LoginTest {
	FSHost host;

	@Before
	public void setUp() {
		host = new FSHost();
		FusoServer.reset();
	}

	@Test
	public void typedLoginReachesMainScreen() {
		host.launch(new Intent().putExtra("checkGuest", false));
		FSLogin login = host.top(FSLogin.class);
		((EditText) login.findViewById(R.id.eloginname)).setText("demo");
		((EditText) login.findViewById(R.id.eloginpw)).setText("demo123");
		login.findViewById(R.id.blogin).performClick();
		host.rest();
		assertTrue(host.top() instanceof FusoMainActivity);
	}
}
