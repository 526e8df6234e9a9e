package velnerel.game.td_r_google;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void activityInflatesTheGameView() {
		ToyDefender act = Robolectric.buildActivity(ToyDefender.class).create().get();
		assertTrue(act.findViewById(R.id.main_view) instanceof TD);
		assertNotNull(TD.g_GameView);
	}
}
