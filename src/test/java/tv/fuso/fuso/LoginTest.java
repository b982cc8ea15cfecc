package tv.fuso.fuso;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;


@RunWith(FSRunner.class)
public class LoginTest {
	FSHost host;

	@Before
	public void setUp() {
		host = new FSHost();
	}

	@Test
	public void typedLoginReachesMainScreen() {
		host.login("demo", "demo123");
		assertTrue(host.top() instanceof FusoMainActivity);
	}
}
